/*
 * Lists the users attached to a map, and each row shows the name with a masked phone number plus
 * three permission checkboxes for read, write and delete. Checkbox changes stay on screen only
 * until the row's edit label is tapped. That tap copies them into the MapUserBean as 1 or 0 and
 * sends RxEditMapUser. The delete label asks for confirmation, sends RxDeleteMapUser, and after a
 * response marked successful calls the hosting UserManagerActivity's initData(). The constructor
 * requires that activity as its context and builds one BaseApi that both requests reuse.
 */
package com.zalronex.coordinatemap.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalronex.coordinatemap.Activity.UserManagerActivity;
import com.zalronex.coordinatemap.DataModel.Common.BaseApi;
import com.zalronex.coordinatemap.DataModel.Common.HttpControl;
import com.zalronex.coordinatemap.DataModel.model.Bean.MapUserBean;
import com.zalronex.coordinatemap.DataModel.model.Res.BaseRespons;
import com.zalronex.coordinatemap.R;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.gson.JsonSyntaxException;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.TimeoutException;

import retrofit2.Retrofit;

public class MapUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {


    private Context mContext;
    /**
     * The constructor keeps this reference without copying it, and it is read directly by
     * getItemCount and onBindViewHolder.
     */
    private List<MapUserBean> list;
    /**
     * This is the same object as mContext, cast once in the constructor. It is used only to call
     * initData() after a user is removed.
     */
    UserManagerActivity userManagerActivity;

    /**
     * Stays null until setOnItemClickListener is called. While it is null, row clicks and long
     * presses are ignored.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    /**
     * Created once in the constructor from the shared Retrofit instance and reused by both the
     * edit and the delete requests.
     */
    BaseApi baseApi;
    Retrofit retrofit;

    //define interface
    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view);
        void onItemLongClick(View view);
    }

    /**
     * Throws ClassCastException if mContext is not a UserManagerActivity, so the adapter can only
     * be built from that activity.
     */
    public MapUserAdapter(Context mContext, List<MapUserBean> mapUserBeans) {
        this.mContext = mContext;
        this.list = mapUserBeans;
        userManagerActivity = (UserManagerActivity) mContext;
        retrofit = HttpControl.getInstance(mContext.getApplicationContext()).getRetrofit();
        baseApi = retrofit.create(BaseApi.class);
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself. The adapter then
        // listens for taps and long presses on the row root.
        View view= LayoutInflater.from(mContext).inflate(R.layout.list_user,viewGroup,false);
        MyViewHolder holder=new MyViewHolder(view);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The phone is added only when it is non-null. For example, "Ann" with "12345678901" shows
        // "Ann(123****8901)", and an empty phone gives "Ann()".
        MapUserBean userBean =  list.get(i);
        String name;
        if (userBean.getUserPhone()!=null){
             name = userBean.getUserName() + "(" + getUserPhone(userBean.getUserPhone()) + ")";
        }else {
            name = userBean.getUserName();
        }
        MyViewHolder MyViewHolder = (MyViewHolder) viewHolder;
        MyViewHolder.tv_name.setText(name);
        // Each box is set both ways on every bind, because recycled holders would otherwise keep
        // the previous row's ticks. Only the value 1 counts as granted.
        if (userBean.getReadPermission()==1){
            MyViewHolder.checkShow.setChecked(true);
        }else MyViewHolder.checkShow.setChecked(false);
        if (userBean.getWritePermission()==1){
            MyViewHolder.checkEdit.setChecked(true);
        }else MyViewHolder.checkEdit.setChecked(false);
        if (userBean.getDeletePermission()==1){
            MyViewHolder.checkDelete.setChecked(true);
        }else MyViewHolder.checkDelete.setChecked(false);
        MyViewHolder.tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boxes are read when the label is tapped, so anything toggled since binding
                // is written into the bean as 1 or 0. The bean keeps these values even if the
                // request then fails.
                if (((MyViewHolder) viewHolder).checkShow.isChecked())
                    userBean.setReadPermission(1);
                else userBean.setReadPermission(0);
                if (((MyViewHolder) viewHolder).checkEdit.isChecked())
                    userBean.setWritePermission(1);
                else userBean.setWritePermission(0);
                if (((MyViewHolder) viewHolder).checkDelete.isChecked())
                    userBean.setDeletePermission(1);
                else userBean.setDeletePermission(0);
                // A successful response only shows the server's message, and the list is not
                // reloaded.
                baseApi.RxEditMapUser(userBean)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<BaseRespons>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(BaseRespons baseRespons) {
                                Toast.makeText(mContext, baseRespons.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(Throwable e) {
                                String msg;
                                // Timeouts and failed connections share one network-error message,
                                // Gson parse failures get a JSON-format message, and other errors
                                // show their own getMessage().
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
        });
        MyViewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteUser(userBean.getId());
            }
        });
    }

    /**
     * Takes only the user entry's id. The row leaves the screen only through initData() after a
     * successful response, because nothing is removed from list here.
     */
    private void deleteUser(String id) {
        AlertDialog.Builder alterDiaglog = new AlertDialog.Builder(mContext);
        alterDiaglog.setTitle("是否移除该用户")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        baseApi.RxDeleteMapUser(id)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<BaseRespons>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(BaseRespons baseRespons) {
                                        Toast.makeText(mContext, baseRespons.getMessage(), Toast.LENGTH_SHORT).show();
                                        // A response marked as failed still shows its message but
                                        // leaves the list as it is.
                                        if (baseRespons.isSuccess())
                                            userManagerActivity.initData();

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

            }
        }).create().show();
    }
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the name, the three permission boxes and the two action labels once per created
     * row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_name;
        private MaterialCheckBox checkShow;
        private MaterialCheckBox checkEdit;
        private MaterialCheckBox checkDelete;
        private TextView tvEdit;
        private TextView tvDelete;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_name=itemView.findViewById(R.id.tv_name);
            checkShow = itemView.findViewById(R.id.check_show);
            checkEdit = itemView.findViewById(R.id.check_edit);
            checkDelete =itemView.findViewById(R.id.check_delete);
            tvEdit=itemView.findViewById(R.id.tv_edit_per);
            tvDelete=itemView.findViewById(R.id.tv_delete_per);
        }
    }

    /**
     * Masks the middle four digits of an 11-character all-digit value, so "12345678901" becomes
     * "123****8901". An 11-character value containing a non-digit does not match the pattern and
     * is returned unchanged, as is any other length. Empty input returns "".
     */
    private String getUserPhone(String userPhone) {
        if (userPhone.isEmpty()) return "";
        if (userPhone.length() == 11)
            return userPhone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        return userPhone;
    }
}
