/*
 * Receives the result of a WeChat login and turns it into an app session. The SDK delivers the
 * intent through LoginTools.handleIntent, which calls onResp. A successful auth code is posted to
 * the server with Rxlogin. On success, loginSuccess stores the token and user, requests the VIP
 * status with getvip and opens MainMapsComposeActivity. Network calls run on the io scheduler, and
 * their callbacks run on the main thread.
 */
package com.zalronex.coordinatemap.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity;
import com.zalronex.coordinatemap.DataModel.Common.BaseApi;
import com.zalronex.coordinatemap.DataModel.Common.HttpControl;
import com.zalronex.coordinatemap.DataModel.Common.SpUtils;
import com.zalronex.coordinatemap.DataModel.model.Bean.UserInfo;
import com.zalronex.coordinatemap.DataModel.model.Res.ResVipUser;
import com.zalronex.coordinatemap.DataModel.model.Res.ResponsLogin;
import com.zalronex.coordinatemap.DataModel.model.Res.ResponsUser;
import com.google.gson.JsonSyntaxException;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeoutException;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Fetches the stored user's VIP record and caches the grade, expiry and over flag in SpUtils;
     * without a stored id it sends nothing. Errors are ignored, which leaves earlier cached values
     * in place.
     */
    private void getvip(){
        BaseApi baseApi = HttpControl.getInstance(this.getApplicationContext()).getRetrofit().create(BaseApi.class);
        String userId = SpUtils.getId();
        if(userId == null || userId.isEmpty()){
            return;
        }
        baseApi.RxGetVipUser(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResVipUser>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull ResVipUser user) {
                        if(user.isSuccess()){
                            // The expiry string is cached as returned, even when it later fails to
                            // parse.
                            SpUtils.setVipCreateTime(user.getResult().getOverTime());
                            Date currentDate = new Date();
                            Date targetDate = null;
                            // An expiry that does not parse as yyyy-MM-dd leaves targetDate null,
                            // and the check below treats that as expired.
                            try {
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                targetDate = dateFormat.parse(user.getResult().getOverTime());
                            } catch (Exception e) {
                            }

                            // Only an expiry strictly after now keeps the returned grade. A parsed
                            // expiry is midnight of that day, so on the expiry day itself the user
                            // already gets grade 0 and the over flag.
                            if (targetDate != null && targetDate.after(currentDate)) {
                                SpUtils.setVip(user.getResult().getVipGrade());
                                SpUtils.setISOVER(false);
                            } else {
                                SpUtils.setVip(0);
                                SpUtils.setISOVER(true);
                            }
                        }
                    }
                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }

    /**
     * Stores the token first, then the user with its username replaced by the real name. It then
     * shows a toast, refreshes the VIP state, moves to the main screen and finishes this activity.
     */
    private void loginSuccess(ResponsLogin payLoad) {
        payLoad.getUserInfo().setPassword(payLoad.getUserInfo().getPassword());
        SpUtils.setToken(payLoad.getToken());
        UserInfo userInfo = payLoad.getUserInfo();
        userInfo.setUsername(userInfo.getRealname());
        SpUtils.setUser(payLoad.getUserInfo());
        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
        getvip();
        startActivity(new Intent(this, MainMapsComposeActivity.class));
        finish();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 接收微信的intent

        LoginTools.handleIntent(getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent paramIntent) {
        super.onNewIntent(paramIntent);
        // setIntent makes getIntent return the new intent; if the SDK does not handle it, the
        // activity closes.
        setIntent(paramIntent);

        if (!LoginTools.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {

            if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                finish();
                return;
            }

            // Every OK response here is cast to SendAuth.Resp, so only login authorisation results
            // are expected through this activity.
            SendAuth.Resp resp2 = (SendAuth.Resp) resp;
            // 获取微信传回的code发送给服务器
            String code = resp2.code;

        // The code exchange is asynchronous, and its callbacks run on the main thread after this
        // method returns.
        HttpControl.getInstance(this.getApplicationContext()).getRetrofit().create(BaseApi.class).Rxlogin(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponsUser>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }
                    @Override
                    public void onNext(@NonNull ResponsUser user) {
                        if (user.isSuccess()){
                            loginSuccess(user.getResult());
                        }else{
                            Toast.makeText(WXEntryActivity.this, user.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Timeouts and refused connections show a network message, malformed JSON
                        // shows a parse message, and anything else shows the exception's own
                        // message.
                        String error = "";
                        if (e instanceof TimeoutException
                                || e instanceof SocketTimeoutException || e instanceof ConnectException) {
                            error = "网路错误";
                        } else if (e instanceof JsonSyntaxException) {
                            error = "Json格式出错了";
                        } else {
                            error = e.getMessage();
                        }
                        Toast.makeText(WXEntryActivity.this, error, Toast.LENGTH_SHORT).show();

                    }
                    @Override
                    public void onComplete() {

                    }
                });


            // Finish is requested right after subscribing, before the server replies. The
            // callbacks still use this activity as the Toast context, and loginSuccess starts the
            // next screen from it.
            finish();
        }
}
