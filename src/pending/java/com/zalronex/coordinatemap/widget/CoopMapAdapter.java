/*
 * Binds MapUserBean entries to list_onlinemap rows, each showing the map name, its last character
 * in tv_name, and the creator after a fixed label. Row clicks and long clicks are forwarded to the
 * single OnRecyclerViewItemClickListener with only the view, so the receiver has to work out the
 * row position itself. The list is held by reference, so changes to it appear only after the
 * caller notifies the adapter.
 */
package com.zalronex.coordinatemap.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalronex.coordinatemap.DataModel.model.Bean.MapUserBean;
import com.zalronex.coordinatemap.R;
import com.zalronex.coordinatemap.fragment.CoopMapFragment;

import java.util.List;

public class CoopMapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    private Context mContext;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private List<MapUserBean> list;
    CoopMapFragment coopMapAdapter;
    public CoopMapAdapter(Context mContext, List<MapUserBean> mapInfobeans, CoopMapFragment coopmapFragment) {
        this.mContext = mContext;
        this.coopMapAdapter = coopmapFragment;
        this.list = mapInfobeans;
    }

    //define interface
    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view);

        void onItemLongClick(View view);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_onlinemap, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);

        // Setting the adapter as listener here rather than in onBindViewHolder attaches it once
        // per created view, not on every rebind.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);

        //将创建的View注册点击事件
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MapUserBean mapUserBean = list.get(position);
        final MyViewHolder myHolder = ((MyViewHolder) holder);
        myHolder.tv_name.setText(getlastText(list.get(position).getMapName()));
        myHolder.mapName.setText(list.get(position).getMapName());
        myHolder.mapDescribel.setText(list.get(position).getCreateBy());
        // The edit area is hidden on every bind, so a recycled view never shows it in this list.
        myHolder.llEdit.setVisibility(View.GONE);
        myHolder.createBy.setText("创建者:");
    }

    /**
     * Returns the last character of the name, so "Parcel" gives "l". An empty name returns ""
     * early, because substring(length - 1) would use index -1.
     */
    private String getlastText(String string) {
        if (string.isEmpty()) return "";
        return string.substring(string.length() - 1);
    }

    @Override
    public int getItemCount() {
        return list.size();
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
        // Returning false reports the long press as not consumed, so Android can still deliver
        // onClick when the finger lifts.
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so a single view type covers the whole list.
        return 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name, mapName, mapDescribel, createBy;


        private LinearLayout llEdit;

        public MyViewHolder(View itemView) {
            super(itemView);

            tv_name = itemView.findViewById(R.id.tv_name);
            mapName = itemView.findViewById(R.id.map_name);
            mapDescribel = itemView.findViewById(R.id.tv_id);
            createBy = itemView.findViewById(R.id.tv_createby);
            llEdit = itemView.findViewById(R.id.ll_edit);
        }
    }
}
