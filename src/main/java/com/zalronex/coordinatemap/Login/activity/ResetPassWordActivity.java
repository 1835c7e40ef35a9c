/*
 * Lets a user set a new password by proving control of a mobile number with an SMS code. The code
 * button checks the number, starts a countdown on itself and requests a code. The submit button
 * validates the whole form and posts the name, new password, code and mobile to the reset call. On
 * success the username and new password go back to the calling activity in a RESULT_OK intent,
 * which LoginActivity uses to fill its form. Both requests subscribe on an IO thread and report on
 * the main thread.
 */
package com.zalronex.coordinatemap.Login.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalronex.coordinatemap.DataModel.Common.BaseApi;
import com.zalronex.coordinatemap.DataModel.Common.HttpControl;
import com.zalronex.coordinatemap.DataModel.model.Bean.Mobile;
import com.zalronex.coordinatemap.DataModel.model.Res.BaseRespons;
import com.zalronex.coordinatemap.DataModel.model.Res.CheckCode;
import com.zalronex.coordinatemap.R;
import com.google.gson.JsonSyntaxException;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

public class ResetPassWordActivity extends AppCompatActivity {
   
    private EditText nameInput;
    private EditText mobileInput;
    private EditText passwordInput;
    private EditText reEnterPasswordInput;
    private Button signupButton;
    private TextView loginLinkView;
   /**
    * The code-request button; getcheckcode hands it to the countdown helper.
    */
   private Button btnbtn_requirecheckcode;
    private EditText inputcodecheck;
    private ProgressDialog progressDialog;

    /**
     * Requests an SMS code only when the mobile matches util.FormValidator's pattern, and
     * otherwise just marks the field. The countdown on the button starts before the request is
     * made, so it runs even if the request later fails. The field's error is cleared right after
     * subscribing, without waiting for a reply.
     */
    private void getcheckcode(){
        String mobile = mobileInput.getText().toString();
        boolean signedup = util.FormValidator.matches("", mobile);
        if (signedup) {
        util.FormValidator.startCountdown(btnbtn_requirecheckcode, "", "", 30, 1);
            BaseApi baseApirere = HttpControl.getInstance(getApplicationContext()).getRetrofit().create(BaseApi.class);
            Mobile mb = new Mobile();
            mb.setMobile(mobile);
            // The smsmode value is sent exactly as given, and this screen always uses the same
            // one.
            mb.setSmsmode("2");
            baseApirere
                    .RxGetCheckCode(mb)
                    .subscribeOn(Schedulers.io())
                    //工作线程订阅
                    .observeOn(AndroidSchedulers.mainThread())
                    //切换到主线程中更新ui
                    .subscribe(new Observer<CheckCode>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(CheckCode baseResponse) {
                            if(baseResponse.isSuccess()){
                                Toast.makeText(ResetPassWordActivity.this, "验证码获取成功", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(ResetPassWordActivity.this, baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        // No progress dialog is shown for this request, so an error only produces
                        // a toast.
                        @Override
                        public void onError(Throwable e) {
                            String msg;
                            if (e instanceof TimeoutException || e instanceof SocketTimeoutException || e instanceof ConnectException) {
                                msg = "";
                            } else if (e instanceof JsonSyntaxException) {
                                msg = "";
                            } else {
                                msg = e.getMessage();
                            }
                            Toast.makeText(ResetPassWordActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });

            mobileInput.setError(null);
        } else {
            mobileInput.setError("请输入正确的手机号");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pass_word);

        nameInput = findViewById(R.id.input_name);
        mobileInput = findViewById(R.id.input_mobile);
        passwordInput = findViewById(R.id.input_password);
        reEnterPasswordInput = findViewById(R.id.input_reEnterPassword);
        signupButton = findViewById(R.id.btn_signup);
        loginLinkView = findViewById(R.id.link_login);
        btnbtn_requirecheckcode = findViewById(R.id.btn_requirecheckcode);
        inputcodecheck =  findViewById(R.id.input_checkcode);
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle("");

        btnbtn_requirecheckcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getcheckcode();
            }
        });

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });

        // Opens a fresh LoginActivity and finishes this one without calling setResult, so the
        // caller receives RESULT_CANCELED and its onActivityResult fills nothing.
        loginLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    /**
     * Follows the same steps as LoginActivity.attemptLogin: validate, lock the submit button, show
     * the dialog, then post on an IO thread. The form values are captured in final locals first,
     * so the result intent carries what was submitted even if the fields change while the request
     * is pending.
     */
    public void resetPassword() {
        if (!isFormValid()) {
            onSignupFailed();
            return;
        }

        signupButton.setEnabled(false);

        progressDialog.show();

        final String username = nameInput.getText().toString();
        final String mobile = mobileInput.getText().toString();
        final String password = passwordInput.getText().toString();
        final String i_checkcode = inputcodecheck.getText().toString();
        BaseApi baseApirere = HttpControl.getInstance(getApplicationContext()).getRetrofit().create(BaseApi.class);
        baseApirere
                .RxResetPassword(username,password,i_checkcode,mobile)
                .subscribeOn(Schedulers.io())
                //工作线程订阅
                .observeOn(AndroidSchedulers.mainThread())
                //切换到主线程中更新ui
                .subscribe(new Observer<BaseRespons>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseRespons resetResponse) {
                        progressDialog.dismiss();
                        // The button is re-enabled on every outcome. On success the captured
                        // username and password are returned with RESULT_OK for the caller's
                        // onActivityResult, and the screen closes.
                        if(resetResponse.isSuccess()){
                            signupButton.setEnabled(true);
                            Intent intent = new Intent();
                            intent.putExtra("username", username);
                            intent.putExtra("password", password);
                            setResult(RESULT_OK, intent);
                            finish();
                        }else {
                            signupButton.setEnabled(true);
                            Toast.makeText(ResetPassWordActivity.this, resetResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Uses the same error mapping as the login screen: timeouts, connection
                        // failures and JSON errors get fixed text, and anything else shows the
                        // exception message.
                        progressDialog.dismiss();
                        signupButton.setEnabled(true);
                        String msg;
                        if (e instanceof TimeoutException || e instanceof SocketTimeoutException || e instanceof ConnectException) {
                            msg = "";
                        } else if (e instanceof JsonSyntaxException) {
                            msg = "";
                        } else {
                            msg = e.getMessage();
                        }
                        Toast.makeText(ResetPassWordActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Re-enables the submit button after failed validation; resetPassword calls this before it has
     * disabled the button.
     */
    public void onSignupFailed() {
        Toast.makeText(getBaseContext(), "", Toast.LENGTH_LONG).show();
        signupButton.setEnabled(true);
    }

    /**
     * Checks each field on its own so that every error shows at once, clearing the errors of
     * fields that pass.
     */
    public boolean isFormValid() {
        boolean valid = true;

        String name = nameInput.getText().toString();
        String mobile = mobileInput.getText().toString();
        String password = passwordInput.getText().toString();
        String reEnterPassword = reEnterPasswordInput.getText().toString();
        String checkCode = inputcodecheck.getText().toString();

        // The name needs at least 3 characters: "ab" fails and "abc" passes.
        if (name.isEmpty() || name.length() < 3) {
            nameInput.setError("");
            valid = false;
        } else {
            nameInput.setError(null);
        }

        // Uses the same mobile pattern as getcheckcode, so a number accepted for the code request
        // is also accepted here.
        boolean signedup = util.FormValidator.matches("", mobile);
        if (signedup) {
            mobileInput.setError(null);
        } else {
            mobileInput.setError("请输入正确的手机号");
            valid = false;
        }

        // The password length must be 4 to 10 inclusive: "abc" (3) and any 11-character value
        // fail, while "abcd" and a 10-character value pass.
        if (password.isEmpty() || password.length() < 4 || password.length() > 10) {
            passwordInput.setError("密码必须4-10个字符");
            valid = false;
        } else {
            passwordInput.setError(null);
        }

        if(checkCode.length()!=6){
            inputcodecheck.setError("");
        }

        // The second entry must equal the first. Once the first has passed the same length bounds,
        // equality decides the result, so "abcd" against "abce" fails.
        if (reEnterPassword.isEmpty() || reEnterPassword.length() < 4 || reEnterPassword.length() > 10 || !(reEnterPassword.equals(password))) {
            reEnterPasswordInput.setError("");
            valid = false;
        } else {
            reEnterPasswordInput.setError(null);
        }

        return valid;
    }
}
