/*
 * Receives the result of a WeChat payment and, when it succeeded, records a VIP membership. The
 * SDK routes the intent through LoginTools.handleIntent to onResp, which reacts only to pay
 * responses. A success calls registerVip, which derives the grade and expiry from the pending plan
 * type and writes the grade locally. It then posts the record with RxAddVipUser, caching the
 * expiry and clearing the over flag when the server accepts it.
 */
package com.zalronex.coordinatemap.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.zalronex.coordinatemap.DataModel.Common.BaseApi;
import com.zalronex.coordinatemap.DataModel.Common.HttpControl;
import com.zalronex.coordinatemap.DataModel.Common.SpUtils;
import com.zalronex.coordinatemap.DataModel.model.Bean.ViPUserBean;
import com.zalronex.coordinatemap.DataModel.model.Res.BaseRespons;
import com.google.gson.JsonSyntaxException;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeoutException;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

    private static final String TAG = "WXPayEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //此方法回调onResp
        LoginTools.handleIntent(getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent; unlike the login activity, an unhandled
        // intent does not close this one.
        setIntent(intent);
        LoginTools.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        // Responses of other types are ignored and leave the activity open; for pay responses it
        // always finishes after the switch.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

            // As the logs label them, 0 is success, -1 a payment error and -2 a user cancel; any
            // other code just finishes silently.
            switch (resp.errCode){
                case 0:     //form resp成功
                    Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                    registerVip();      //注册vip
                    break;
                case -1:
                    Toast.makeText(this, "支付错误"+resp.errCode, Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "onResp: resp.errCode = -1  支付错误");
                    break;


                case -2:
                    Log.d(TAG, "onResp: resp.errCode = -2  用户取消");
                    Toast.makeText(this, "用户取消"+resp.errCode, Toast.LENGTH_SHORT).show();
                    break;
            }

            finish();
        }
    }


    private void registerVip() {
        // Plan type "forever" gives grade 2 with a fixed far-future expiry. Any other value,
        // including null, gives grade 1 expiring one calendar year from now.
        boolean forever = "forever".equals(SpUtils.getPendingPlanType());
        int tag = forever ? 2 : 1;
        String expiryDate;
        if (forever) {
            expiryDate = "2099-12-31";
        } else {
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(new Date());
            // Calendar.add keeps the month and day, clamping when needed, so 29 February maps to
            // 28 February of the next year.
            calendar.add(Calendar.YEAR, 1);   //到期日期延长1年
            expiryDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime() );
        }

        // The grade is written locally before the request, so it stays set even if the server call
        // fails; the expiry and over flag change only on success.
        SpUtils.setVip(tag);
        BaseApi baseApi = HttpControl.getInstance(this.getApplicationContext()).getRetrofit().create(BaseApi.class);
        ViPUserBean viPUserBean = new ViPUserBean();
        // The user id, name and phone come from SpUtils.
        viPUserBean.setUserId(SpUtils.getId());
        viPUserBean.setUserName(SpUtils.getUserName());
        viPUserBean.setUserPhone(SpUtils.getPhone());
        viPUserBean.setOverTime(expiryDate);
        viPUserBean.setVipGrade(tag);
        // The activity finishes right after this subscription starts, so the result toasts appear
        // after it has been asked to close.
        baseApi.RxAddVipUser(viPUserBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseRespons>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull BaseRespons user) {
                        if(user.isSuccess()){
                            Toast.makeText(WXPayEntryActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                            SpUtils.setVip(tag);
                            SpUtils.setVipCreateTime(expiryDate);
                            SpUtils.setISOVER(false);
                        }else {
                            Toast.makeText(WXPayEntryActivity.this, user.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Same mapping as the login flow: timeouts and refused connections give a
                        // network message, malformed JSON a parse message, and anything else the
                        // exception message.
                        String error = "";
                        if (e instanceof TimeoutException
                                || e instanceof SocketTimeoutException || e instanceof ConnectException) {
                            error = "网路错误";
                        } else if (e instanceof JsonSyntaxException) {
                            error = "Json格式出错了";
                        } else {
                            error = e.getMessage();
                        }
                        Toast.makeText(WXPayEntryActivity.this, error, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }

}
