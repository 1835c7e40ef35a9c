/*
 * Robolectric tests that drive the sign-up, log-in and reset-password screens against a
 * StandInServer started once for the class. Each test builds activities directly, types into
 * EditTexts and clicks buttons. It then checks toasts, started intents and what SpUtils stores.
 * Results from child screens are handed back to LoginActivity by hand through receiveResult.
 * Accounts a test only needs to exist are made in register through the server client, and each
 * test uses its own name and phone because the server lives for the whole class.
 */
package com.zalronex.coordinatemap.accounts;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity;
import com.zalronex.coordinatemap.DataModel.Common.BaseApi;
import com.zalronex.coordinatemap.DataModel.Common.HttpControl;
import com.zalronex.coordinatemap.DataModel.Common.SpUtils;
import com.zalronex.coordinatemap.DataModel.model.Bean.Mobile;
import com.zalronex.coordinatemap.DataModel.model.Bean.RegisterUser;
import com.zalronex.coordinatemap.Login.activity.LoginActivity;
import com.zalronex.coordinatemap.Login.activity.ResetPassWordActivity;
import com.zalronex.coordinatemap.Login.activity.SignupActivity;
import com.zalronex.coordinatemap.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up, log in with phone and password, reset the password: LoginActivity and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void startServer() {
        // Runs once for the class; the server stops only after the last test.
        Ui.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void signUpWithSmsCodeReturnsToLoginWithTheNewAccount() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.registerNewUser).performClick();
        // getNextStartedActivity pops the intent the click started; it is reused to build
        // SignupActivity and to match the result later.
        Intent opened = shadowOf(login).getNextStartedActivity();
        assertEquals(SignupActivity.class.getName(), opened.getComponent().getClassName());

        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, opened).setup().get();
        type(signup, R.id.input_mobile, "13800000001");
        // Requesting a code shows a toast and starts the button's countdown, which is why the
        // button is disabled right after.
        signup.findViewById(R.id.btn_requirecheckcode).performClick();
        assertEquals("验证码已发送", Ui.toast());
        assertFalse("the code button counts down", signup.findViewById(R.id.btn_requirecheckcode).isEnabled());

        type(signup, R.id.input_name, "surveyor");
        type(signup, R.id.input_checkcode, StandInServer.smsCode("13800000001"));
        type(signup, R.id.input_password, "secret1");
        type(signup, R.id.input_reEnterPassword, "secret1");
        signup.findViewById(R.id.btn_signup).performClick();
        // Every field is filled but the agreement box is unticked, so sign-up stops at this toast.
        assertEquals("请同意用户协议", Ui.toast());

        // This click ticks check_prival, and the next click submits the form.
        signup.findViewById(R.id.check_prival).performClick();
        signup.findViewById(R.id.btn_signup).performClick();
        // Sign-up goes over the network, so the test waits for the screen to finish rather than
        // checking at once.
        Ui.waitUntil(signup::isFinishing);
        assertTrue(StandInServer.userId("surveyor") != null);

        // The sign-up screen's result code and intent are passed to LoginActivity by hand, matched
        // to the intent that opened it; LoginActivity then shows the new name and password in its
        // fields.
        shadowOf(login).receiveResult(opened, shadowOf(signup).getResultCode(), shadowOf(signup).getResultIntent());
        assertEquals("surveyor", text(login, R.id.input_username));
        assertEquals("secret1", text(login, R.id.input_password));
    }

    @Test
    public void logInSavesTokenAndUserAndReturnsToTheMapUnpaid() {
        // The account is made directly on the server, so only the log-in screen is exercised here.
        register("walker", "13800000002", "secret2");
        // The phone number goes in the username field here, while
        // logInTakesTheVipStateTheServerHolds logs in with the name.
        LoginActivity login = logIn("13800000002", "secret2");
        Ui.waitUntil(login::isFinishing);

        // After success, the token, id, name and typed password are all stored through SpUtils.
        assertFalse(SpUtils.getToken().isEmpty());
        assertEquals(StandInServer.userId("walker"), SpUtils.getId());
        assertEquals("walker", SpUtils.getUserName());
        assertEquals("secret2", SpUtils.getPassWord());
        assertEquals(MainMapsComposeActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());
        // No VIP was set on the server for this user, so VIP stays 0.
        assertEquals("no VIP record on the server: still unpaid", 0, SpUtils.getVip());
    }

    @Test
    public void logInTakesTheVipStateTheServerHolds() {
        register("member", "13800000003", "secret3");
        // The server's VIP record is set before log-in, so log-in must read it back along with its
        // date.
        StandInServer.setVip(StandInServer.userId("member"), 1, "2099-01-01");
        logIn("member", "secret3");
        // The test waits on the VIP value itself rather than on the screen finishing.
        Ui.waitUntil(() -> SpUtils.getVip() == 1);
        assertEquals("2099-01-01", SpUtils.getVipCreateTime());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        register("careful", "13800000004", "secret4");
        LoginActivity login = logIn("careful", "wrong-pw");
        // The toast shows the server's refusal message as the test expects it, word for word.
        assertEquals("用户名或密码错误", Ui.toast());
        assertFalse(login.isFinishing());
        // After the refusal, the button is usable again and neither token nor id was stored.
        assertTrue("the user may try again", login.findViewById(R.id.btn_login).isEnabled());
        assertTrue(SpUtils.getToken().isEmpty());
        assertTrue(SpUtils.getId().isEmpty());
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        register("forgetful", "13800000005", "oldpass");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.resetPassword).performClick();
        Intent opened = shadowOf(login).getNextStartedActivity();
        assertEquals(ResetPassWordActivity.class.getName(), opened.getComponent().getClassName());

        ResetPassWordActivity reset = Robolectric.buildActivity(ResetPassWordActivity.class, opened).setup().get();
        type(reset, R.id.input_mobile, "13800000005");
        reset.findViewById(R.id.btn_requirecheckcode).performClick();
        // The reset screen confirms the same code request with a different toast from the sign-up
        // screen.
        assertEquals("验证码获取成功", Ui.toast());
        type(reset, R.id.input_name, "forgetful");
        type(reset, R.id.input_checkcode, StandInServer.smsCode("13800000005"));
        type(reset, R.id.input_password, "newpass");
        type(reset, R.id.input_reEnterPassword, "newpass");
        reset.findViewById(R.id.btn_signup).performClick();
        Ui.waitUntil(reset::isFinishing);

        // As with sign-up, the result is delivered by hand; LoginActivity then fills in the new
        // password.
        shadowOf(login).receiveResult(opened, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        assertEquals("newpass", text(login, R.id.input_password));
        ((CheckBox) login.findViewById(R.id.check_prival)).setChecked(true);
        // The agreement is ticked with setChecked and the new password is already in the field;
        // success is shown by the stored id.
        login.findViewById(R.id.btn_login).performClick();
        Ui.waitUntil(login::isFinishing);
        assertEquals(StandInServer.userId("forgetful"), SpUtils.getId());
    }

    /** Opens the log-in screen, types name and password, ticks the agreement and taps log in. */
    private static LoginActivity logIn(String name, String password) {
        // Returns right after the click without waiting, so each caller chooses what to wait for:
        // finishing, a VIP value or a toast.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.input_username, name);
        type(login, R.id.input_password, password);
        ((CheckBox) login.findViewById(R.id.check_prival)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** An account on the server, made through the app's own server client. */
    static void register(String name, String phone, String password) {
        // Skips the screens: requests a code, reads it from the server and registers; the
        // assertion fails the calling test if registration is refused.
        BaseApi api = HttpControl.getInstance(RuntimeEnvironment.getApplication()).getRetrofit().create(BaseApi.class);
        Mobile mobile = new Mobile();
        mobile.setMobile(phone);
        // Only the registration response is checked, not the code request's.
        api.RxGetCheckCode(mobile).blockingFirst();
        RegisterUser user = new RegisterUser();
        user.setUsername(name);
        user.setPassword(password);
        user.setPhone(phone);
        user.setSmscode(StandInServer.smsCode(phone));
        assertTrue(api.RxRegister(user).blockingFirst().isSuccess());
    }

    /**
     * setText replaces the whole field; the cast throws if the view with this id is not an
     * EditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the field's current text as a String, for comparison after a result is received.
     */
    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}
