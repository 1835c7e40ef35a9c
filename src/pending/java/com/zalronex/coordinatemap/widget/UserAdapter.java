/*
 * Lists users with avatar, phone and real name for a UserManagerActivity. Each row's add button
 * fills a MapUserBean that links that user to the activity's current map and sends it with
 * BaseApi.RxAddMapUser. The request runs on the io scheduler and its result is observed on the
 * main thread. On success, the activity's initData() is called to reload. Otherwise a Toast shows
 * either the server message or a category for the network or parsing error.
 */
package com.zalronex.coordinatemap.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.zalronex.coordinatemap.Activity.UserManagerActivity;
import com.zalronex.coordinatemap.DataModel.Common.BaseApi;
import com.zalronex.coordinatemap.DataModel.Common.HttpControl;
import com.zalronex.coordinatemap.DataModel.model.Bean.MapUserBean;
import com.zalronex.coordinatemap.DataModel.model.Bean.UserInfo;
import com.zalronex.coordinatemap.DataModel.model.Res.BaseRespons;
import com.zalronex.coordinatemap.R;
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

public class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private List<UserInfo> list;
    private BaseApi baseApi;
    private Context mContext;
    private Retrofit retrofit;
    /**
     * A single bean is shared by all rows. Each add click overwrites all five of its fields before
     * sending it.
     */
    private MapUserBean mapUser;
    private UserManagerActivity userManagerActivity;
    private String mapid;
    private String mapname;

    public UserAdapter(Context context, List<UserInfo> userlist){
        mContext=context;
        // The context must be a UserManagerActivity; any other context throws ClassCastException
        // here.
        userManagerActivity = (UserManagerActivity) context;
        list=userlist;
        mapUser=new MapUserBean();
        // The map id and name are read once, so later changes to these fields in the activity are
        // not seen by this adapter.
        mapid = userManagerActivity.mapid;
        mapname = userManagerActivity.mapname;

        // Retrofit comes from the HttpControl instance built with the application context. The
        // BaseApi implementation is created once per adapter.
        retrofit= HttpControl.getInstance(context.getApplicationContext()).getRetrofit();
        baseApi = retrofit.create(BaseApi.class);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycle_userlist,parent,false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Glide.with(mContext) ties the avatar load to the context's lifecycle. into() replaces
        // any earlier load on a recycled ImageView.
        RequestBuilder<Drawable> requestBuilder = Glide.with(mContext).load(list.get(position).getAvatar());
        MyViewHolder myViewHolder = (MyViewHolder)holder;
        requestBuilder.into(((MyViewHolder) myViewHolder).imageView);

        // Captured for the add listener, which reads this row's user when it is clicked.
        UserInfo userInfo = list.get(position);

        ((MyViewHolder) myViewHolder).tv_phone.setText(list.get(position).getPhone());
        ((MyViewHolder) myViewHolder).tv_name.setText(list.get(position).getRealname());
        ((MyViewHolder) myViewHolder).tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapUser.setMapId(mapid);
                mapUser.setMapName(mapname);
                mapUser.setUserId(userInfo.getId());
                mapUser.setUserName(userInfo.getRealname());
                mapUser.setUserPhone(userInfo.getPhone());
                // subscribeOn(io) keeps the network call off the main thread.
                // observeOn(mainThread) lets onNext and onError touch views and show Toasts.
                baseApi.RxAddMapUser(mapUser).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<BaseRespons>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(BaseRespons baseRespons) {
                                // A successful response reloads through the activity. A rejected
                                // one shows the server's own message.
                                if (baseRespons.isSuccess()) {
                                    userManagerActivity.initData();
                                } else {
                                    Toast.makeText(mContext, baseRespons.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onError(Throwable throwable) {
                                String message = "";
                                // Timeouts and failed connections get the network error text, and
                                // JSON parse failures get the format text. Any other error shows
                                // the throwable's own message, which may be null.
                                if (throwable instanceof TimeoutException || throwable instanceof SocketTimeoutException || throwable instanceof ConnectException) {
                                    message = "网路错误";
                                } else if (throwable instanceof JsonSyntaxException) {
                                    message = "Json格式出错了";
                                } else {
                                    message = throwable.getMessage();
                                }
                                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        });

    }

    @Override
    public int getItemCount() {
        // list is held by reference, so additions made by the activity show up here.
        return list.size();
    }

    /**
     * Looks up the avatar, name, phone and add views once per created row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        private ImageView imageView;
        private TextView tv_name;
        private TextView tv_phone;
        private TextView tv_add;
        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_tx);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_phone = itemView.findViewById(R.id.tv_phone);
            tv_add = itemView.findViewById(R.id.tv_add);
        }
    }
}
