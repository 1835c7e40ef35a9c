/*
 * Lists user search results with avatar, phone and name, and lets the user add a person to the
 * current map. Map id and name are read from the hosting UserManagerActivity once, at
 * construction. Tapping a row's add button fills one shared MapUserBean with the map and that
 * person's details and posts it on an IO thread. On the main thread the result either makes the
 * activity reload its map users or shows the server's message.
 */
package app.mapui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalronex.coordinatemap.Activity.user.UserManagerActivity;
import com.zalronex.coordinatemap.DataModel.Common.BaseApi;
import com.zalronex.coordinatemap.DataModel.Common.HttpControl;
import com.zalronex.coordinatemap.DataModel.model.Bean.MapUserBean;
import com.zalronex.coordinatemap.DataModel.model.Bean.UserInfo;
import com.zalronex.coordinatemap.DataModel.model.Res.BaseRespons;
import com.zalronex.coordinatemap.R;
import com.google.gson.JsonSyntaxException;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.TimeoutException;

import retrofit2.Retrofit;

public class UserSearchAdapter extends RecyclerView.Adapter {
    private List users;
    private Context context;
    /**
     * One bean is reused for every add request; each click rewrites the same five fields before
     * the call, so values from an earlier click are replaced rather than mixed.
     */
    private MapUserBean mapUser;
    private String mapId;
    private String mapName;
    private Retrofit retrofit;
    private BaseApi api;
    private UserManagerActivity activity;

    public UserSearchAdapter(Context context, List users) {
        this.context = context;
        // The context must be a UserManagerActivity; mapId and mapName are copied from it now, so
        // later changes in the activity are not seen here.
        this.activity = (UserManagerActivity) context;
        this.users = users;
        mapUser = new MapUserBean();
        mapId = activity.mapId;
        mapName = activity.mapName;
        retrofit = HttpControl.getInstance(context.getApplicationContext()).getRetrofit();
        api = retrofit.create(BaseApi.class);
    }
    /*** img_tx：用户头像 tv_name：用户名称 tv_phone：用户手机 tv_add：添加按钮************/
    class SearchViewHolder extends RecyclerView.ViewHolder{
        private ImageView avatarView;
        private TextView nameView;
        private TextView phoneView;
        private TextView addButton;

        public SearchViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.img_tx);
            nameView = itemView.findViewById(R.id.tv_name);
            phoneView = itemView.findViewById(R.id.tv_phone);
            addButton = itemView.findViewById(R.id.tv_add);
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The avatar loads asynchronously through Glide into the row's image, while the text below
        // is set at once from the same UserInfo.
        Glide.with(context).load(((UserInfo)users.get(i)).getAvatar()).into(((SearchViewHolder)holder).avatarView);
        UserInfo user = (UserInfo) users.get(i);
        ((SearchViewHolder)holder).phoneView.setText(((UserInfo) users.get(i)).getPhone());
        ((SearchViewHolder)holder).nameView.setText(((UserInfo) users.get(i)).getRealname());

        /*** 对地图用户添加监听，并上传服务器************/
        ((SearchViewHolder)holder).addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is set on every bind and captures the UserInfo of the row now
                // shown, so a recycled holder adds the right person.
                mapUser.setMapId(mapId);
                mapUser.setMapName(mapName);
                mapUser.setUserId(user.getId());
                mapUser.setUserName(user.getRealname());
                mapUser.setUserPhone(user.getPhone());
                // Subscribing on IO and observing on the main thread keeps the toast and the
                // reload on the UI thread.
                api.RxAddMapUser(mapUser)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<BaseRespons>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(BaseRespons respons) {
                                // On success no message is shown and the activity reloads its map
                                // users; on failure only the server's message is shown.
                                if (respons.isSuccess()){
                                    activity.loadMapUsers();
                                }else{
                                    Toast.makeText(context,respons.getMessage(),Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                String msg;
                                // Network timeouts and refused connections share one message, JSON
                                // parse errors get another, and any other error shows its own
                                // message.
                                if (e instanceof TimeoutException || e instanceof SocketTimeoutException || e instanceof ConnectException){
                                    msg= "网路错误";
                                }else if(e instanceof JsonSyntaxException){
                                    msg = "Json格式出错了";
                                }else{
                                    msg = e.getMessage();
                                }
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent without attaching, leaving that to the RecyclerView.
        View view = LayoutInflater.from(this.context).inflate(R.layout.recycle_userlist,viewGroup,false);
        SearchViewHolder searchViewHolder = new SearchViewHolder(view);
        return searchViewHolder;
    }
}
