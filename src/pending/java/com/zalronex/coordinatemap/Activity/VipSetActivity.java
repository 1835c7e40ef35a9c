/*
 * Sells a membership from one screen: the member-agreement checkbox gates both payment buttons,
 * and each button asks the server for payment data through BaseApi with RxJava, running the
 * request on the io scheduler and handling the reply on the main thread. The Alipay route takes an
 * order string from RxGetOrder and runs PayTask.payV2 on a worker thread. It hands the result map
 * back to the main thread through mHandler, which calls registerVip on success to record a
 * one-year membership and set the local vip flag. The WeChat route builds a PayReq from
 * RxWeiXinPay's reply and passes it to data.mWxApi.sendReq. ButterKnife.bind in onCreate fills the
 * view fields, so they are null before that call.
 */
package com.zalronex.coordinatemap.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.zalronex.coordinatemap.R;
import com.zalronex.coordinatemap.Class.AuthResult;
import com.zalronex.coordinatemap.Class.PayResult;
import com.zalronex.coordinatemap.DataModel.Common.BaseApi;
import com.zalronex.coordinatemap.DataModel.Common.HttpControl;
import com.zalronex.coordinatemap.DataModel.Common.SpUtils;
import com.zalronex.coordinatemap.DataModel.model.Bean.ViPUserBean;
import com.zalronex.coordinatemap.DataModel.model.Bean.WeiXinPay;
import com.zalronex.coordinatemap.DataModel.model.Res.BaseRespons;
import com.zalronex.coordinatemap.DataModel.model.Res.ResOrder;
import com.zalronex.coordinatemap.DataModel.model.Res.ResWeiXinPay;
import com.zalronex.coordinatemap.Login.activity.LoginActivity;
import com.google.gson.JsonSyntaxException;
import com.tencent.mm.opensdk.modelpay.PayReq;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class VipSetActivity extends AppCompatActivity  {
    /**
     * Message.what codes for mHandler: SDK_PAY_FLAG marks a payV2 result map sent from pay, and
     * SDK_AUTH_FLAG selects the authorization branch.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    @BindView(R.id.btnset)
    Button btnset;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.txt_prival)
    TextView tv_privacy_tips;
    @BindView(R.id.check_prival)
    CheckBox _checkPrival;
    @BindView(R.id.ll_alipay_zhifubao)
    LinearLayout aliPay;
    @BindView(R.id.ll_alipay_weixin)
    LinearLayout weixinPay;

    //支付宝支付
    private Handler mHandler = new Handler() {
        // The no-argument Handler is tied to the Looper of the thread that creates it, which is
        // the main thread because the field is set while the activity is built. That is why pay
        // can post from its worker thread and this method can still show toasts and start network
        // calls. msg.obj must be the Map returned by the SDK, since it is cast unchecked.
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //支付成功后 到服务器注册vip
                        registerVip();
                    } else {
                        // Any other status, including a cancelled payment, only shows the SDK
                        // memo, so registerVip is not called and no membership is recorded.
                        Toast.makeText(VipSetActivity.this, payResult.getMemo(), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(VipSetActivity.this,
                                authResult.getResult(),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(VipSetActivity.this,
                                authResult.getResult(),
                                Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    }; @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_set);
        // Must run after setContentView so the binder can find the views; until then btnset,
        // toolbar and the other view fields are null.
        ButterKnife.bind(this);

        toolbar.setTitle("开通会员");
        // btnset, which opens SetVipActivity, is only made visible here, either when the stored
        // vip value is exactly 100 or when the stored user name is admin; either check alone is
        // enough.
        int vip = SpUtils.getVip();
        String UserName = SpUtils.getUserName();
        showPrivacy();
        if (vip == 100) {
            btnset.setVisibility(View.VISIBLE);
        }
        // UserName must be non-null here because equals is called on it; a missing name would
        // throw before setup finishes.
        if (UserName.equals("admin")){
            btnset.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Colours and makes clickable only the agreement phrase inside the vip_prival string, so the
     * rest of the sentence stays plain text.
     */
    private void showPrivacy(){
        String privacyContent = getResources().getString(R.string.vip_prival);
        // The resource text must contain this phrase; if indexOf returns -1, setSpan gets a
        // negative start and throws IndexOutOfBoundsException.
        int clickablStart = privacyContent.indexOf("经纬度定位会员协议");
        // Matches the phrase's nine characters, so a phrase starting at index 12 gets spans from
        // 12 to 21, where the end index is exclusive.
        int clickLength = 9;
        int clickablEnd = clickablStart + clickLength;
        SpannableString spannablePrivacy = new SpannableString(privacyContent);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.blue_500));
        spannablePrivacy.setSpan(span, clickablStart , clickablEnd , Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the agreement page in whatever app handles a VIEW intent for that address;
                // if no app can handle it, startActivity throws ActivityNotFoundException.
                Intent intent=new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://docs.example/vip-agreement");
                intent.setData(content_url);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the colour from the ForegroundColorSpan but removes the underline a
                // ClickableSpan draws by default.
                ds.setUnderlineText(false);
            }
        };

        spannablePrivacy.setSpan(clickSpan, clickablStart, clickablEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        tv_privacy_tips.setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色为透明
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, so
        // the phrase would not respond to taps.
        tv_privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());
        tv_privacy_tips.setText(spannablePrivacy);


    }

    @OnClick({R.id.ll_alipay_weixin, R.id.ll_alipay_zhifubao, R.id.btnset})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnset:
                Intent it = new Intent();
                it.setClass(this,SetVipActivity.class);
                startActivity(it);
                break;
            case R.id.ll_alipay_weixin:
                // Both payment rows require the agreement checkbox first, while btnset opens its
                // screen without that check.
                if (_checkPrival.isChecked()) weixinPay();
                else Toast.makeText(VipSetActivity.this,"请同意会员协议",Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_alipay_zhifubao:
                if (_checkPrival.isChecked()) setvip();
                else Toast.makeText(VipSetActivity.this,"请同意会员协议",Toast.LENGTH_SHORT).show();
                break;
        } }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 and 3 are KeyEvent.KEYCODE_BACK and KEYCODE_HOME. Either key opens MainMapsActivity
        // and closes this screen instead of going back through the task's back stack.
        if (keyCode == 4 || keyCode == 3) {
            Intent intent = new Intent();
            intent.setClass(this, MainMapsActivity.class);
            startActivity(intent);
            finish();
        }
        // Returns true for every key, so all other key presses are also consumed and do nothing on
        // this screen.
        return true;
    }

    //设置VIP
    private void setvip() {
        // First Alipay step: asks the server for an order string. Only a reply whose isSuccess is
        // true goes on to pay; an unsuccessful reply is dropped without a message.
        BaseApi ba = HttpControl.getInstance(getApplicationContext()).getRetrofit().create(BaseApi.class);
        Observable<ResOrder> ResOrder = ba.RxGetOrder();
        ResOrder.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<com.zalronex.coordinatemap.DataModel.model.Res.ResOrder>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onNext(com.zalronex.coordinatemap.DataModel.model.Res.ResOrder payBeanResponseData) {
                        if (payBeanResponseData.isSuccess()) {
                            final String orderInfo = payBeanResponseData.getResult();// 订单信息

                            pay(orderInfo);
                        }

                    }
                    @Override
                    public void onError(Throwable e) {
                        if (!(e instanceof TimeoutException) && !(e instanceof SocketTimeoutException)
                                && !(e instanceof ConnectException) && !(e instanceof JsonSyntaxException)) {
                            e.getMessage();
                        }
                        // Every failure, whatever its type, shows the log-in prompt, opens
                        // LoginActivity and finishes this activity, so the user starts the
                        // purchase again after logging in.
                        Toast.makeText(VipSetActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
                        Intent lt = new Intent(VipSetActivity.this, LoginActivity.class);
                        startActivity(lt);
                        finish();

                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }
    //支付宝支付
    private void pay(String orderInfo) {
        final String orderInfos = orderInfo;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the user finishes or leaves the payment, which is why it runs
                // on payThread and not on the main thread.
                PayTask alipay = new PayTask(VipSetActivity.this);
                Map<String, String> result = alipay.payV2(orderInfos, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Sends the result map to the main thread, where handleMessage reads it under
                // SDK_PAY_FLAG.
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    //支付成功后注册VIP
    private void registerVip() {
        // Called only from the SDK_PAY_FLAG success branch. It sends the stored user id, name and
        // phone with grade 1 and an expiry date one year from today.
        BaseApi ba = HttpControl.getInstance(getApplicationContext()).getRetrofit().create(BaseApi.class);
        ViPUserBean bean = new ViPUserBean();
        bean.setUserId(SpUtils.getId());
        bean.setUserName(SpUtils.getUserName());
        bean.setUserPhone(SpUtils.getPhone());
        GregorianCalendar calendar = new GregorianCalendar();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Date date = new java.util.Date();
        calendar.setTime(date);
        // The expiry keeps today's month and day and adds one to the year, formatted as
        // yyyy-MM-dd; on 29 February GregorianCalendar clamps the day to 28 February of the next
        // year.
        calendar.add(Calendar.YEAR, 1);//滚动一年并格式化输出
        bean.setOverTime(format.format(calendar.getTime()));
        bean.setVipGrade(1);
        Observable<BaseRespons> RespOrder = ba.RxAddVipUser(bean);
        RespOrder.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<BaseRespons>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onNext(BaseRespons payBeanResponseData) {
                        if (payBeanResponseData.isSuccess()) {
                            Toast.makeText(VipSetActivity.this,"注册成功",Toast.LENGTH_SHORT).show();
                            // The local vip flag becomes 1 only after the server confirms. If this
                            // request fails, the message is shown and neither the flag nor the
                            // server record changes.
                            SpUtils.setVip(1);
                        }else {
                            String msg =payBeanResponseData.getMessage();
                            Toast.makeText(VipSetActivity.this,msg,Toast.LENGTH_SHORT).show();
                        }

                    }
                    @Override
                    public void onError(Throwable e) {
                        String msg=e.getMessage();
                        // Timeouts and connection failures show a network message, bad JSON shows
                        // its own message, and anything else shows the raw exception message; the
                        // request is not retried.
                        if (e instanceof TimeoutException || e instanceof SocketTimeoutException
                                || e instanceof ConnectException) {
                            msg = "网络错误";
                        } else if (e instanceof JsonSyntaxException) {
                            msg = "Json格式出错了";
                        } else {
                            msg = e.getMessage();
                        }
                        Toast.makeText(VipSetActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onComplete() {
                    }
                });

    }
    //微信支付
    private void weixinPay() {
        BaseApi ba = HttpControl.getInstance(getApplicationContext()).getRetrofit().create(BaseApi.class);
        // Sends the stored user id with the fixed value "3600". Unlike the Alipay route there is
        // no separate order step: one reply carries all the payment fields.
        Observable<ResWeiXinPay> ResPay = ba.RxWeiXinPay(SpUtils.getId(), "3600");
        ResPay.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<ResWeiXinPay>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onNext(ResWeiXinPay Response) {
                        // Each field is copied one to one from the server's WeiXinPay result into
                        // the PayReq, with no success check on the reply.
                        WeiXinPay result = Response.getResult();
                        PayReq request = new PayReq();
                        request.appId = result.getAppId();
                        request.partnerId = result.getPartnerId();
                        request.prepayId = result.getPrepayId();
                        request.packageValue = result.getPackageValue();
                        request.nonceStr = result.getNonceStr();
                        request.timeStamp = result.getTimeStamp();
                        request.extData = result.getExtData();
                        request.sign = result.getSign();
                        // After this send the observer does nothing more, and this method does not
                        // call registerVip.
                        data.mWxApi.sendReq(request);
                    }
                    @Override
                    public void onError(Throwable e) {
                        if (!(e instanceof TimeoutException) && !(e instanceof SocketTimeoutException)
                                && !(e instanceof ConnectException) && !(e instanceof JsonSyntaxException)) {
                            e.getMessage();
                        }
                        // As in setvip, any failure is treated as not logged in: LoginActivity
                        // opens and this screen closes.
                        Toast.makeText(VipSetActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
                        Intent lt = new Intent(VipSetActivity.this, LoginActivity.class);
                        startActivity(lt);
                        finish();

                    }
                    @Override
                    public void onComplete() {
                    }
                });
    }



}
