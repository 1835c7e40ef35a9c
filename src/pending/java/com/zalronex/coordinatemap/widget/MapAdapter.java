/*
 * Shows a list of MapBean entries in a RecyclerView, one row per map, and turns the action labels
 * on each row into requests to the server. Each row shows the last character of the map name as an
 * icon, then the name and the description. The edit label opens a dialog, writes the typed text
 * into the bean, sends RxEditMap, and then calls the owning OnlineMapFragment's getdata(). The
 * user label opens UserManagerActivity for that map, and the delete label asks for confirmation
 * and then sends RxDeleteMapDatas. Clicks and long presses on a whole row go to an optional
 * OnRecyclerViewItemClickListener.
 */
package com.zalronex.coordinatemap.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalronex.coordinatemap.Activity.UserManagerActivity;
import com.zalronex.coordinatemap.DataModel.Common.BaseApi;
import com.zalronex.coordinatemap.DataModel.Common.HttpControl;
import com.zalronex.coordinatemap.DataModel.model.Bean.MapBean;
import com.zalronex.coordinatemap.DataModel.model.Res.BaseRespons;
import com.zalronex.coordinatemap.R;
import com.zalronex.coordinatemap.fragment.OnlineMapFragment;
import com.google.gson.JsonSyntaxException;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class MapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener{

    private Context mContext;
    /**
     * The constructor keeps this reference without copying it, and getItemCount and
     * onBindViewHolder read it directly, so a caller that changes the list must also notify the
     * adapter.
     */
    private List<MapBean> list;

    /**
     * Stays null until setOnItemClickListener is called. While it is null, row taps do nothing,
     * and long presses are still consumed.
     */
    private MapAdapter.OnRecyclerViewItemClickListener mOnItemClickListener = null;
    /**
     * Gets a getdata() call after a successful map edit. It is not called after a data deletion.
     */
    OnlineMapFragment onlineMapFragment;
    //define interface
    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view);
        void onItemLongClick(View view);
    }

    public MapAdapter(Context mContext, List<MapBean> mapBeans, OnlineMapFragment onlineMapFragment) {
        this.mContext = mContext;
        this.onlineMapFragment =onlineMapFragment;
        this.list = mapBeans;
    }

    public void setOnItemClickListener(MapAdapter.OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing the parent
        // still lets the layout's size parameters take effect.
        View view= LayoutInflater.from(mContext).inflate(R.layout.list_onlinemap,viewGroup,false);
        MyViewHolder holder=new MyViewHolder(view);
        // The adapter listens on every row root and forwards to mOnItemClickListener. The action
        // labels inside the row get their own listeners in onBindViewHolder.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The bean is captured once per bind and shared by all three label listeners. Each bind
        // replaces those listeners, so a recycled holder always acts on the item it currently
        // shows.
        MapBean mapBean = list.get(i);
        MyViewHolder myViewHolder = (MyViewHolder) viewHolder;
        // Only the last character of the name is shown here, so "Site A" gives "A".
        myViewHolder.tv_name.setText(getlastText(list.get(i).getName()));
        myViewHolder.mapName.setText(list.get(i).getName());
        myViewHolder.mapDescribel.setText(list.get(i).getMapDescribe());
        myViewHolder.tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMap(mapBean);
            }
        });
        myViewHolder.tvUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editUser(mapBean);
            }
        });

        myViewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDatas(mapBean);

            }
        });
    }
    /**
     * Builds the dialog from dialog_add_map with the current name and description already filled
     * in. Both buttons close the dialog through AlertDialog's own handling, so the cancel handler
     * has nothing to do.
     */
    private void editMap(MapBean mapBean) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_add_map,null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        EditText editName =view.findViewById(R.id.edit_mapname);
        EditText editDescrible =view.findViewById(R.id.edit_mapdescribe);
        editName.setText(mapBean.getName());
        editDescrible.setText(mapBean.getMapDescribe());
        alertDialog.setTitle("编辑地图")
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The bean is changed in place before the request goes out, so the list
                        // entry holds the typed text even if RxEditMap fails.
                        mapBean.setName(editName.getText().toString());
                        mapBean.setMapDescribe(editDescrible.getText().toString());
                        // The request runs on the IO scheduler and its results are delivered on
                        // the main thread, which the Toasts and the fragment call need.
                        HttpControl.getInstance(mContext.getApplicationContext()).getRetrofit().create(BaseApi.class).RxEditMap(mapBean)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<BaseRespons>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(BaseRespons baseRespons) {
                                        dialog.dismiss();
                                        Toast.makeText(mContext, baseRespons.getMessage(), Toast.LENGTH_SHORT).show();
                                        // onNext runs for any parsed response, including one the
                                        // server marks as failed, because isSuccess is not
                                        // checked. The message is shown and getdata() is called
                                        // either way.
                                        onlineMapFragment.getdata();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        String msg;
                                        // Timeouts and failed connections share one network-error
                                        // message, Gson parse failures get a JSON-format message,
                                        // and any other error shows its own getMessage().
                                        if (e instanceof TimeoutException|| e instanceof SocketTimeoutException||e instanceof ConnectException) {
                                            msg = "网路错误";
                                        } else {
                                            if (e instanceof JsonSyntaxException) {
                                                msg="Json格式出错了";
                                            }else {
                                                msg = e.getMessage();
                                            }
                                        }
                                        Toast.makeText(mContext,msg, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }

    /**
     * The map id and name are passed as the extras "mapid" and "mapname". Starting the activity
     * from mContext without a new-task flag expects mContext to be an Activity.
     */
    private void editUser(MapBean map) {
        Intent intent = new Intent();
        intent.putExtra("mapid", map.getId());
        intent.putExtra("mapname",map.getName());
        intent.setClass(mContext,UserManagerActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Asks for confirmation and then sends RxDeleteMapDatas with the map id. Unlike editMap, it
     * does not call the fragment afterwards, so the list is not refetched from here.
     */
    private void deleteDatas(MapBean map) {

        AlertDialog.Builder alterDiaglog = new AlertDialog.Builder(mContext);
        alterDiaglog.setTitle("是否清空数据")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HttpControl.getInstance(mContext.getApplicationContext()).getRetrofit().create(BaseApi.class).RxDeleteMapDatas(map.getId())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<BaseRespons>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(BaseRespons baseRespons) {
                                        dialog.dismiss();
                                        Toast.makeText(mContext, baseRespons.getMessage(), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        String msg;
                                        if (e instanceof TimeoutException|| e instanceof SocketTimeoutException||e instanceof ConnectException) {
                                            msg = "网路错误";
                                        } else {
                                            if (e instanceof JsonSyntaxException) {
                                                msg="Json格式出错了";
                                            }else {
                                                msg = e.getMessage();
                                            }
                                        }
                                        Toast.makeText(mContext,msg, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        alterDiaglog.show();
    }
    @Override
    public int getItemViewType(int position) {
        return 0;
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

    /**
     * Returning true consumes the long press, so the row's click handler does not also run
     * when the finger lifts.
     */
    @Override
    public boolean onLongClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemLongClick(v);
        }
        return true;
    }

    /**
     * Looks up the row's views once when the holder is created, so binding does not search the
     * layout again. mapDescribel is bound to R.id.tv_id and shows the description.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_name;//名称末字图标
        private TextView mapName;
        private TextView mapDescribel;
        private TextView tvEdit;
        private TextView tvDelete;
        private TextView tvUser;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_name=itemView.findViewById(R.id.tv_name);
            mapName =itemView.findViewById(R.id.map_name);
            mapDescribel = itemView.findViewById(R.id.tv_id);
            tvEdit=itemView.findViewById(R.id.tv_edit);
            tvDelete=itemView.findViewById(R.id.tv_delete_datas);
            tvUser =itemView.findViewById(R.id.tv_user);
        }
    }


    /**
     * Returns the last char of the name. The empty check is needed because substring(-1) on an
     * empty string would throw. The name must not be null.
     */
    private String getlastText(String str) {
        if (str.equals(""))
            return "";
        return str.substring(str.length() - 1);
    }
}
