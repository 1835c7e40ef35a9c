/*
 * Runs the sign-up screen: onCreate wires the form views, one button requests a verification code
 * for the entered mobile number, and another validates the form locally before posting a
 * RegisterUser through the Retrofit BaseApi. Both network calls run on the io scheduler and
 * deliver results on the main thread, where they update the progress dialog, the signup button's
 * enabled state and toasts. The signup button only submits when the privacy checkbox is ticked. On
 * a successful registration the entered username and password go back to the calling activity as
 * RESULT_OK extras and the screen closes.
 */
package com.zalronex.coordinatemap.Login.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.zalronex.coordinatemap.DataModel.Common.BaseApi;
import com.zalronex.coordinatemap.DataModel.Common.HttpControl;
import com.zalronex.coordinatemap.DataModel.model.Bean.Mobile;
import com.zalronex.coordinatemap.DataModel.model.Bean.RegisterUser;
import com.zalronex.coordinatemap.DataModel.model.Res.CheckCode;
import com.zalronex.coordinatemap.DataModel.model.Res.ResponsUser;
import com.zalronex.coordinatemap.R;
import com.google.gson.JsonSyntaxException;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import retrofit2.Retrofit;
import util.FormValidator;

public class SignupActivity extends AppCompatActivity {

    private EditText nameInput;
    private EditText mobileInput;
    private EditText passwordInput;
    private EditText reEnterPasswordInput;
    private Button signupButton;
    private TextView loginLink;
    private Button checkCodeButton;
    private EditText checkCodeInput;
    private CheckBox privacyCheckBox;
    private TextView privacyText;
    /**
     * Configured in onCreate, shown by submitRegistration, and dismissed by the registration
     * callbacks on both success and error.
     */
    private ProgressDialog progressDialog;

    /**
     * Requests an SMS verification code for the mobile field; only a number that passes the
     * FormValidator check starts the button countdown and the network call, while any other number
     * just sets a field error and sends nothing.
     */
    private void sendCheckCode() {
        String mobil = mobileInput.getText().toString();
        if (FormValidator.matches("", mobil)) {
            // The countdown starts before the request is sent, so the button changes state at once
            // however the request ends.
            FormValidator.startCountdown(
                    checkCodeButton,
                    "",
                    "",
                    30,
                    1);
            // A new BaseApi proxy is created from the shared Retrofit instance on every call.
            Retrofit retrofit = HttpControl.getInstance(getApplicationContext()).getRetrofit();
            BaseApi baseApi = retrofit.create(BaseApi.class);
            Mobile usermobile = new Mobile();
            usermobile.setMobile(mobil);
            baseApi.RxGetCheckCode(usermobile)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CheckCode>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onNext(CheckCode checkCode) {
                            // The server's message is shown as it is, so both acceptance and
                            // rejection reach the user through this toast.
                            Toast.makeText(SignupActivity.this, checkCode.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Throwable e) {
                            String errmsg = "";
                            // Timeouts and refused connections share one message, a body Gson
                            // could not parse gets another, and anything else falls back to the
                            // exception's own message, which can be null.
                            if (e instanceof TimeoutException || e instanceof SocketTimeoutException || e instanceof ConnectException) {
                                errmsg = "";
                            } else if (e instanceof JsonSyntaxException) {
                                errmsg = "";
                            } else {
                                errmsg = e.getMessage();
                            }
                            Toast.makeText(SignupActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
            // Clears any earlier mobile error once the request has been issued.
            mobileInput.setError(null);
        } else {
            mobileInput.setError("请输入正确的手机号");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        nameInput = findViewById(R.id.input_name);
        mobileInput = findViewById(R.id.input_mobile);
        passwordInput = findViewById(R.id.input_password);
        reEnterPasswordInput = findViewById(R.id.input_reEnterPassword);
        signupButton = findViewById(R.id.btn_signup);
        loginLink = findViewById(R.id.link_login);

        checkCodeButton=findViewById(R.id.btn_requirecheckcode);
        checkCodeInput=findViewById(R.id.input_checkcode);
        privacyCheckBox=findViewById(R.id.check_prival);
        privacyText=findViewById(R.id.txt_prival);
        // Must run after privacyText is looked up, since it sets that view's text and movement
        // method.
        setupPrivacyLinks();

        // Indeterminate because the register call reports no progress; it is visible only while
        // that call is in flight.
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle("");

        checkCodeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                sendCheckCode();
            }
        });
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement checkbox gates submission; while it is unticked no validation or
                // request happens.
                if(privacyCheckBox.isChecked()){
                    submitRegistration();
                }else {
                    Toast.makeText(SignupActivity.this, "请同意用户协议", Toast.LENGTH_SHORT).show();
                }
            }
        });

        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finish the registration screen and return to the Login activity
                Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
                startActivity(intent);
                finish();
                // Called right after finish so this slide animation replaces the default
                // transition.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }
    /**
     * Validates locally, then disables the signup button and shows the dialog so a second tap
     * cannot send a duplicate request while the first is pending; every outcome path (success,
     * server rejection, error) re-enables the button and dismisses the dialog.
     */
    public void submitRegistration() {
        if (!validateInputs()) {
            enableSignupButton();
            return;
        }

        signupButton.setEnabled(false);

        progressDialog.show();

        String name = nameInput.getText().toString();
        String mobile=mobileInput.getText().toString();
        String password = passwordInput.getText().toString();
        String checkcode=checkCodeInput.getText().toString();

        // Only the first password is sent; the re-entered copy is used just for the match check in
        // validateInputs.
        RegisterUser registeredUser=new RegisterUser();
        registeredUser.setUsername(name);
        registeredUser.setPassword(password);
        registeredUser.setPhone(mobile);
        registeredUser.setSmscode(checkcode);

        Retrofit retrofit = HttpControl.getInstance(getApplicationContext()).getRetrofit();
        BaseApi baseApi = retrofit.create(BaseApi.class);
        baseApi.RxRegister(registeredUser)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponsUser>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(ResponsUser responsUser) {
                        progressDialog.dismiss();
                        // isSuccess decides the outcome; a rejected registration still arrives
                        // through onNext, not onError.
                        if (responsUser.isSuccess()) {
                            signupButton.setEnabled(true);
                            Intent returnIntent = new Intent();
                            // The caller that started this activity for a result receives the
                            // credentials under the "username" and "password" extras.
                            returnIntent.putExtra("username", registeredUser.getUsername());
                            returnIntent.putExtra("password", registeredUser.getPassword());
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        } else {
                            signupButton.setEnabled(true);
                            Toast.makeText(SignupActivity.this, responsUser.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        signupButton.setEnabled(true);
                        String errmsg = "";
                        // Same error mapping as in sendCheckCode.
                        if (e instanceof TimeoutException || e instanceof SocketTimeoutException || e instanceof ConnectException) {
                            errmsg = "";
                        } else if (e instanceof JsonSyntaxException) {
                            errmsg = "";
                        } else {
                            errmsg = e.getMessage();
                        }
                        Toast.makeText(SignupActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void enableSignupButton() {
        Toast.makeText(getBaseContext(), "", Toast.LENGTH_LONG).show();
        signupButton.setEnabled(true);
    }

    /**
     * Checks every field rather than stopping at the first failure, so all invalid fields show
     * their errors at once; each passing field has its error cleared with setError(null).
     */
    public boolean validateInputs() {
        boolean valid = true;

        String name = nameInput.getText().toString();
        String mobile=mobileInput.getText().toString();
        String password = passwordInput.getText().toString();
        String reEnterPassword = reEnterPasswordInput.getText().toString();
        String checkcode=checkCodeInput.getText().toString();
        if (name.isEmpty() || name.length() < 1) {
            nameInput.setError("");
            valid = false;
        } else {
            nameInput.setError(null);
        }

        if (FormValidator.matches("",mobile)) {
            mobileInput.setError(null);
        } else {
            mobileInput.setError("请输入正确的手机号");
            valid = false;
        }

        // Length must be 4 to 10 inclusive: a 3-character password fails, 4 and 10 pass, 11 fails.
        if (password.isEmpty() || password.length() < 4 || password.length() > 10) {
            passwordInput.setError("密码必须4-10个字符");
            valid = false;
        } else {
            passwordInput.setError(null);
        }

        // The verification code is expected to be exactly 6 characters; any other length flags the
        // field.
        if(checkcode.length()!=6){
            checkCodeInput.setError("");
        }

        // The re-entry must meet the same 4 to 10 length rule and equal the password exactly,
        // since String.equals is case-sensitive.
        if (reEnterPassword.isEmpty() || reEnterPassword.length() < 4 || reEnterPassword.length() > 10 || !(reEnterPassword.equals(password))) {
            reEnterPasswordInput.setError("");
            valid = false;
        } else {
            reEnterPasswordInput.setError(null);
        }
        return valid;
    }

    /**
     * Colors the two key phrases, taken from string resources, inside the privacy text and makes
     * each a clickable link that opens a web page through an ACTION_VIEW intent.
     */
    private void setupPrivacyLinks(){
        String privacyString=getResources().getString(R.string.login_prival);
        String key1=getResources().getString(R.string.privacy_tips_key1);
        String key2=getResources().getString(R.string.privacy_tips_key2);
        // Each key is located by its first occurrence; both keys must appear in the privacy
        // string, because a missing key yields -1 and an out-of-range span.
        int key1index=privacyString.indexOf(key1);
        int key2index=privacyString.indexOf(key2);
        SpannableString spannableString=new SpannableString(privacyString);
        // Color and click spans cover the same ranges, e.g. a key at index 5 with length 4 spans
        // [5, 9).
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_500)),key1index,key1index+key1.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_500)),key2index,key2index+key2.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ClickableSpan(){
            @Override
            public void onClick(@NonNull View widget){
                Intent intent=new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri=Uri.parse("https://docs.example/yhxy");
                intent.setData(uri);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds){
                // Overriding without calling super keeps the default link color and underline off,
                // so the blue foreground span is the only visual cue.
                ds.setUnderlineText(false);
            }
        },key1index,key1index+key1.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ClickableSpan(){
            @Override
            public void onClick(@NonNull View widget){
                Intent intent=new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri=Uri.parse("https://docs.example/ys");
                intent.setData(uri);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds){
                ds.setUnderlineText(false);
            }
        },key2index,key2index+key2.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // A transparent highlight hides the tap background LinkMovementMethod would otherwise
        // draw; the movement method is what makes the ClickableSpans respond to taps.
        privacyText.setHighlightColor(Color.TRANSPARENT);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setText(spannableString);
    }
}
