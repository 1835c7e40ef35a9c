/*
 * Shows the sign-in form and, once the agreement box is ticked, logs in either with username and
 * password through the Retrofit login call or by handing a WeChat authorization request to the
 * shared SDK object. A successful password login saves the token and user through SpUtils, starts
 * a separate VIP status refresh, and then either opens the main map screen or simply closes,
 * depending on whether this activity is the task root. The sign-up and password reset screens are
 * started for a result with request code 0, and credentials they return prefill the form.
 */
package com.zalronex.coordinatemap.Login.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity;
import com.zalronex.coordinatemap.Activity.data;
import com.zalronex.coordinatemap.DataModel.Common.BaseApi;
import com.zalronex.coordinatemap.DataModel.Common.HttpControl;
import com.zalronex.coordinatemap.DataModel.Common.SpUtils;
import com.zalronex.coordinatemap.DataModel.model.Bean.LoggedInUser;
import com.zalronex.coordinatemap.DataModel.model.Res.ResVipUser;
import com.zalronex.coordinatemap.DataModel.model.Res.ResponsLogin;
import com.zalronex.coordinatemap.DataModel.model.Res.ResponsUser;
import com.zalronex.coordinatemap.R;
import com.google.gson.JsonSyntaxException;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeoutException;

import tracking.ActivityTracker;

public class LoginActivity extends AppCompatActivity {

    private EditText usernameInput;

    private EditText passwordInput;

    private Button loginButton;

    private TextView resetPasswordView;

    private TextView registerView;

    private Button WX_LOGIN;

    /**
     * Both the password login and the WeChat button refuse to proceed unless this box is checked,
     * and each shows the same toast when it is not.
     */
    private CheckBox privalCheckBox;

    private TextView privalTextView;
    /**
     * Shown only while a password login request is in flight; it is dismissed in both onNext and
     * onError.
     */
    private ProgressDialog progressDialog;

    /**
     * Refreshes VIP status for the stored user id and writes it back to SpUtils. None of the
     * callbacks touch a view, so they can still run after handleLoginnResult has finished the
     * activity. A failed call or an unsuccessful response writes nothing, leaving the previous VIP
     * values in place.
     */
    private void upateVipinfo(){
        BaseApi baseApi = HttpControl.getInstance(getApplicationContext()).getRetrofit().create(BaseApi.class);
        String userid = SpUtils.getId();
        if(userid!="") {
            baseApi
                    .RxGetVipUser(userid)
                    .subscribeOn(Schedulers.io())
                    //工作线程订阅
                    .observeOn(AndroidSchedulers.mainThread())
                    //切换到主线程中更新ui
                    .subscribe(new Observer<ResVipUser>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(ResVipUser responsLoginRxJava) {
                            if(responsLoginRxJava.isSuccess()){
                                Date dt = new Date();
                                Date vipDate = new Date();
                                // The raw expiry string is saved before parsing, so it is stored
                                // even when it does not fit the yyyy-MM-dd pattern.
                                SpUtils.setVipCreateTime(responsLoginRxJava.getResult().getOverTime());
                                try {
                                    vipDate = new SimpleDateFormat("yyyy-MM-dd").parse(responsLoginRxJava.getResult().getOverTime());
                                }catch (ParseException e){
                                }
                                // SimpleDateFormat with yyyy-MM-dd yields midnight at the start of
                                // that day, so on the expiry day itself vipDate is already before
                                // now and the user is treated as expired: grade 0 and the ISOVER
                                // flag set.
                                if(vipDate.after(dt)){
                                    SpUtils.setVip(responsLoginRxJava.getResult().getVipGrade());
                                }else{
                                    SpUtils.setVip(0);
                                    SpUtils.setISOVER(true);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }
    /**
     * Expects a successful login result. The token and user are saved before the VIP refresh
     * starts, and the screen is closed without waiting for that refresh to finish.
     */
    private void handleLoginnResult(ResponsLogin result) {
        // The password typed into the form is copied onto the returned user info before it is
        // saved, so the stored user carries it alongside the server data.
        result.getUserInfo().setPassword(passwordInput.getText().toString());
        SpUtils.setToken(result.getToken());
        SpUtils.setUser(result.getUserInfo());
        upateVipinfo();
        // When login is the first activity of its task, the main map screen is opened first so
        // that finishing does not leave the task empty; when it was opened on top of another
        // screen, finishing simply returns there.
        if (isTaskRoot()) {
            Intent it = new Intent(LoginActivity.this, MainMapsComposeActivity.class);
            startActivity(it);
        }
        finish();
    }
    /**
     * Builds the agreement line: the two key phrases inside login_prival are coloured blue and
     * made clickable, and each opens its own page through an ACTION_VIEW intent. Both phrases must
     * occur in login_prival, because indexOf returns -1 for a missing one and setSpan then throws.
     */
    private void settextClourful() {
        String strPrival = getResources().getString(R.string.login_prival);
        String subServer = getResources().getString(R.string.privacy_tips_key1);
        String subPrivate = getResources().getString(R.string.privacy_tips_key2);
        int serverStart = strPrival.indexOf(subServer);
        int privatetStart = strPrival.indexOf(subPrivate);
        SpannableString spannableString = new SpannableString(strPrival);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_500)), serverStart, serverStart + subServer.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_500)), privatetStart, privatetStart + subPrivate.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://legal.example/user-agreement");
                intent.setData(content_url);
                startActivity(intent);
            }

            // Overriding without calling super skips ClickableSpan's default link colour and
            // underline, so the ForegroundColorSpan's blue shows through and no underline is
            // drawn.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }

        }, serverStart, serverStart + subServer.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://legal.example/privacy-policy");
                intent.setData(content_url);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }

        }, privatetStart, privatetStart + subPrivate.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // The transparent highlight hides the tap background on the links, and LinkMovementMethod
        // is what lets the ClickableSpans receive clicks at all.
        privalTextView.setHighlightColor(Color.TRANSPARENT);
        privalTextView.setMovementMethod(LinkMovementMethod.getInstance());
        privalTextView.setText(spannableString);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        usernameInput = findViewById(R.id.input_username);
        passwordInput = findViewById(R.id.input_password);
        loginButton = findViewById(R.id.btn_login);
        resetPasswordView = findViewById(R.id.resetPassword);
        registerView = findViewById(R.id.registerNewUser);
        WX_LOGIN = findViewById(R.id.btn_wx);
        privalCheckBox = findViewById(R.id.check_prival);
        privalTextView = findViewById(R.id.txt_prival);

        // Runs only after privalTextView is bound, since settextClourful writes into it.
        settextClourful();

        // The dialog is created once here and reused for every login attempt.
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle("");

        // Prefills the form with the credentials SpUtils holds, so a returning user can log in
        // with one tap.
        usernameInput.setText(SpUtils.getUserName());
        passwordInput.setText(SpUtils.getPassWord());
        System.currentTimeMillis();
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (privalCheckBox.isChecked()) {
                    attemptLogin();
                } else {
                    Toast.makeText(LoginActivity.this, "请同意用户协议", Toast.LENGTH_SHORT).show();
                }
            }
        });

        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SignupActivity.class);
                // Request code 0 is shared with the reset screen, and onActivityResult handles
                // both the same way.
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        resetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ResetPassWordActivity.class);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        // WeChat login sends an authorization request with the user-info scope through the shared
        // data.mWxApi instance; when that instance is null, nothing is sent.
        WX_LOGIN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
         if(privalCheckBox.isChecked()) {
             final SendAuth.Req req = new SendAuth.Req();
             req.scope = "snsapi_userinfo"; //应用授权作用域，如获取用户信息
             req.state = "diandi_wx_login"; //用于保持请求和回调的状态，授权请求后原样带回给第三方
             IWXAPI wx = data.mWxApi;
             if (wx != null){
                 wx.sendReq(req);
             }
             // The activity finishes right after the request is handed off, whether or not one was
             // actually sent.
             finish();
         }else{
             Toast.makeText(LoginActivity.this, "请同意用户协议", Toast.LENGTH_SHORT).show();
         }
            }
        });
    }

    /**
     * Validates the form, locks the button and posts the credentials on an IO thread, with results
     * delivered on the main thread. Every failure path dismisses the dialog and re-enables the
     * button so the user can retry, while success passes the ResponsLogin payload to
     * handleLoginnResult.
     */
    public void attemptLogin() {

        if (!isInputValid()) {
            onLoginFailed();
            return;
        }

        // Disabling the button before the request keeps a second tap from sending a duplicate
        // login.
        loginButton.setEnabled(false);

        progressDialog.show();

        LoggedInUser loggedInUser = new LoggedInUser();
        loggedInUser.setUsername(usernameInput.getText().toString());
        loggedInUser.setPassword(passwordInput.getText().toString());
        BaseApi baseApi = HttpControl.getInstance(getApplicationContext()).getRetrofit().create(BaseApi.class);
        baseApi
                .Rxlogin(loggedInUser)
                .subscribeOn(Schedulers.io())
                //工作线程订阅
                .observeOn(AndroidSchedulers.mainThread())
                //切换到主线程中更新ui
                .subscribe(new Observer<ResponsUser>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponsUser responsLoginRxJava) {
                        progressDialog.dismiss();
                        // An unsuccessful login reported by the server arrives here in onNext
                        // rather than in onError, and the toast shows the server's message.
                        if (responsLoginRxJava.isSuccess()) {
                            handleLoginnResult(responsLoginRxJava.getResult());
                        } else {
                            loginButton.setEnabled(true);
                            Toast.makeText(LoginActivity.this, responsLoginRxJava.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        String msg;
                        // Timeouts, refused connections and malformed JSON get fixed text instead
                        // of the exception message; any other error shows e.getMessage(), which
                        // can be null.
                        if (e instanceof TimeoutException || e instanceof SocketTimeoutException || e instanceof ConnectException) {
                            msg = "";
                        } else if (e instanceof JsonSyntaxException) {
                            msg = "";
                        } else {
                            msg = e.getMessage();
                        }
                        Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                        loginButton.setEnabled(true);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * attemptLogin calls this before it disables the button, so re-enabling here only makes sure
     * the button stays usable.
     */
    public void onLoginFailed() {
        Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();
        loginButton.setEnabled(true);
    }

    /**
     * Checks every field instead of stopping at the first problem, so all errors show at once, and
     * a field that passes has its old error cleared with setError(null).
     */
    public boolean isInputValid() {
        boolean valid = true;
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();

        if (username.isEmpty()) {
            usernameInput.setError("用户名不能为空");
            valid = false;
        } else {
            usernameInput.setError(null);
        }

        // The length check alone already covers the empty case: "abc12" (5 characters) fails and
        // "abc123" (6) passes.
        if (password.isEmpty() || password.length() < 6) {
            passwordInput.setError("密码不符合格式");
            valid = false;
        } else {
            passwordInput.setError(null);
        }

        return valid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ResetPassWordActivity returns RESULT_OK with username and password extras, and those
        // replace the form contents; any other result code leaves the form as it was.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            String newUsername = data.getStringExtra("username");
            String newPassword = data.getStringExtra("password");
            usernameInput.setText(newUsername);
            passwordInput.setText(newPassword);
        }
    }

    /**
     * The tracker is called after super.onResume and before super.onPause, which keeps its calls
     * inside the resumed part of the lifecycle.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
        super.onPause();
    }
}
