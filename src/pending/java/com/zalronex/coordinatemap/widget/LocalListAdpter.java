/*
 * Lists Files records as rows with a title, a date, a marker icon and two buttons: one shows the
 * file, the other toggles it open or closed through the data class. Each bind fetches the row's
 * Files with data.findOrderById and its state with data.isshow, and caches that state in the
 * holder. The toggle button flips the icon and calls data.openFile or data.closeFile. Row clicks
 * and long clicks go to the listener as views, while the show button passes the fetched Files
 * object.
 */
package com.zalronex.coordinatemap.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalronex.coordinatemap.Activity.data;
import com.zalronex.coordinatemap.Class.Marker;
import com.zalronex.coordinatemap.R;
import com.zalronex.greendao.Files;

import java.util.ArrayList;
import java.util.List;

public class LocalListAdpter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    private Context mContext;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    /**
     * The constructor replaces this empty list with the caller's list, which the adapter then
     * reads directly.
     */
    private List<Files> mData = new ArrayList<>();

    public LocalListAdpter(Context mContext, List<Files> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    //define interface
    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view);
        void onItemLongClick(View view);

        void onShowFile(Files files);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemLongClick(v);
        }
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_file_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);

        //将创建的View注册点击事件
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MyViewHolder myViewHolder = (MyViewHolder) holder;

        // The height is reset to WRAP_CONTENT on every bind, so each bound row sizes to its own
        // content whatever its recycled view held before.
        myViewHolder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;


        long id = mData.get(position).getId();
        // The buttons act on this fetched object rather than mData.get(position), and keep it
        // until the next bind.
        final Files files =data.findOrderById(id);
        myViewHolder.aBoolean= data.isshow(id);

        myViewHolder.name.setText(mData.get(position).getTitle());
        myViewHolder.subtitle.setText(mData.get(position).getDate());
        if (myViewHolder.aBoolean){
            myViewHolder.btnoff.setImageResource(R.mipmap.fileopen);
        }else {
            myViewHolder.btnoff.setImageResource(R.mipmap.fileclose);
        }
        // A null marker id falls back to 1, so a record with no marker id shows
        // Marker.getResource(1, false).
        int markid;
        if (mData.get(position).getMarkerid()!=null)
            markid=mData.get(position).getMarkerid().intValue();
        else
            markid=1;
        myViewHolder.imgMarker.setImageResource(Marker.getResource(markid,false));

        // Expects a listener to be set through setOnItemClickListener before the button is
        // pressed.
        myViewHolder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onShowFile(files);
            }
        });
        myViewHolder.btnoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cached aBoolean, not a new data.isshow query, decides which way to toggle,
                // so a state change made outside this row stays unseen until the next bind.
                if (myViewHolder.aBoolean){
                    myViewHolder.btnoff.setImageResource(R.mipmap.fileclose);
                    data.closeFile(files);
                    myViewHolder.aBoolean=false;
                }else {
                    myViewHolder.btnoff.setImageResource(R.mipmap.fileopen);
                    data.openFile(files);
                    myViewHolder.aBoolean=true;
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return mData.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView name, subtitle;
        ImageButton btn,btnoff;
        ImageView imgMarker;
        /**
         * Open state of the row currently bound, set from data.isshow on each bind and flipped by
         * btnoff.
         */
        boolean aBoolean;
        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            name = itemView.findViewById(R.id.name);
            subtitle = itemView.findViewById(R.id.tv_subtitle);
            btn = itemView.findViewById(R.id.img_btn_more);
            btnoff = itemView.findViewById(R.id.img_btn_off);
            imgMarker = itemView.findViewById(R.id.img_marker);
        }
       }
}
