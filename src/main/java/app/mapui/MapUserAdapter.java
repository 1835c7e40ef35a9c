/*
 * Binds the users a map is shared with into a RecyclerView list, showing each name with a masked
 * phone number and three permission checkboxes for view, edit and delete. Tapping the edit label
 * copies the checkbox states into that user's bean and sends the whole bean to the server; tapping
 * the delete label asks for confirmation and then requests removal. Both requests run on an IO
 * thread and report on the main thread through a toast, and a successful removal makes the hosting
 * UserManagerActivity reload its map users.
 */
package app.mapui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalronex.coordinatemap.Activity.user.UserManagerActivity;
import com.zalronex.coordinatemap.DataModel.Common.BaseApi;
import com.zalronex.coordinatemap.DataModel.Common.HttpControl;
import com.zalronex.coordinatemap.DataModel.model.Bean.MapUserBean;
import com.zalronex.coordinatemap.DataModel.model.Res.BaseRespons;
import com.zalronex.coordinatemap.R;
import com.google.android.material.checkbox.MaterialCheckBox;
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

public class MapUserAdapter extends RecyclerView.Adapter implements View.OnClickListener,View.OnLongClickListener{
///
///   地图用户适配器：显示地图分享给的用户列表，并设置相应权限
///

    private List users;
    private Context context;
    UserManagerActivity activity;
    Retrofit retrofit;
    BaseApi api;

    public MapUserAdapter(Context context, List users) {
        this.context = context;
        this.users = users;
        // The adapter can only be built from a UserManagerActivity; any other context throws
        // ClassCastException here.
        this.activity = (UserManagerActivity) context;
        // One BaseApi proxy is created per adapter and shared by the edit and delete requests.
        retrofit = HttpControl.getInstance(context.getApplicationContext()).getRetrofit();
        api = retrofit.create(BaseApi.class);
    }
    /*** check_show：允许查看 check_edit：允许修改 check_delete：允许删除************/
    class UserViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private MaterialCheckBox showCheck;
        private MaterialCheckBox editCheck;
        private MaterialCheckBox deleteCheck;
        private TextView editPermText;
        private TextView deletePermText;

        public UserViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            showCheck = itemView.findViewById(R.id.check_show);
            editCheck = itemView.findViewById(R.id.check_edit);
            deleteCheck = itemView.findViewById(R.id.check_delete);
            editPermText = itemView.findViewById(R.id.tv_edit_per);
            deletePermText = itemView.findViewById(R.id.tv_delete_per);
        }
    }
    /*** 显示是否删除用户的通知窗口************/
    private void showDeleteDialog(String userId){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("是否移除该用户").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The delete request is sent only from the positive button; the negative button
                // just closes the dialog.
                api.RxDeleteMapUser(userId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<BaseRespons>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(BaseRespons respons) {
                                Toast.makeText(context,respons.getMessage(),Toast.LENGTH_SHORT).show();
                                // The server's message is shown whether or not the call succeeded,
                                // but only success calls activity.loadMapUsers().
                                if (respons.isSuccess()){
                                    activity.loadMapUsers();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                String msg;
                                // Timeouts and refused connections share one network-error
                                // message, JSON parse failures get another, and any other error
                                // shows its own message.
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
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).create().show();
    }

    private String maskPhone(String phone){
        // Callers must pass a non-null phone; onBindViewHolder ensures this by checking for null
        // before calling.
        if (phone.isEmpty()) return "";
        // Only 11-character values are masked, keeping the first three and last four digits:
        // "13812345678" becomes "138****5678". Any other length, or an 11-character value that is
        // not all digits, comes back unchanged because the pattern finds no match.
        if (phone.length()== 11){
            phone = phone.replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2");
        }
        return phone;
    }
    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        MapUserBean user = (MapUserBean) users.get(i);
        String phone;
        // Without a phone only the user name is shown; otherwise the masked phone follows in
        // parentheses, as in "name(138****5678)".
        if (user.getUserPhone() == null){
            phone = user.getUserName();
        }else {
            phone = user.getUserName() + "("+maskPhone(user.getUserPhone())+")" ;
        }
        UserViewHolder userViewHolder = (UserViewHolder) holder;
        userViewHolder.nameView.setText(phone);
        // Each permission is a number where 1 means granted and any other value leaves the box
        // unchecked. Both branches set the box, so a recycled holder never keeps the previous
        // row's state.
        if (user.getReadPermission().intValue() == 1){
            userViewHolder.showCheck.setChecked(true);
        }else{
            userViewHolder.showCheck.setChecked(false);
        }
        if (user.getWritePermission().intValue() == 1){
            userViewHolder.editCheck.setChecked(true);
        }else{
            userViewHolder.editCheck.setChecked(false);
        }
        if (user.getDeletePermission().intValue() == 1){
            userViewHolder.deleteCheck.setChecked(true);
        }else{
            userViewHolder.deleteCheck.setChecked(false);
        }
        // Listeners are reassigned on every bind, so they always capture the bean of the row now
        // shown.
        userViewHolder.editPermText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox states at tap time, not the values bound earlier, are written into
                // the bean, so toggling boxes sends nothing until this label is tapped.
                if (((UserViewHolder) holder).showCheck.isChecked() == true){
                    user.setReadPermission(1);
                }else{
                    user.setReadPermission(0);
                }
                if (((UserViewHolder) holder).editCheck.isChecked() == true){
                    user.setWritePermission(1);
                }else{
                    user.setWritePermission(0);
                }
                if (((UserViewHolder) holder).deleteCheck.isChecked() == true){
                    user.setDeletePermission(1);
                }else{
                    user.setDeletePermission(0);
                }
                // The whole bean is posted, including its unchanged fields; the local bean already
                // holds the new permissions before the server answers, even if the request then
                // fails.
                api.RxEditMapUser(user)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<BaseRespons>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(BaseRespons respons) {
                                // Unlike deletion, a successful edit does not reload the list;
                                // only the server's message is shown.
                                Toast.makeText(context,respons.getMessage(),Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(Throwable e) {
                                String msg;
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
        userViewHolder.deletePermText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the bean's id goes to the dialog, which performs the removal request.
                showDeleteDialog(user.getId());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent without attaching, so the RecyclerView adds the row itself.
        View view = LayoutInflater.from(this.context).inflate(R.layout.list_user,viewGroup,false);
        UserViewHolder holder = new UserViewHolder(view);
        // Whole-row clicks and long clicks are routed to this adapter's own onClick and
        // onLongClick.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return holder;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
