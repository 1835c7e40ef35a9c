package com.zalronex.coordinatemap.online;

import android.os.Looper;

import com.zalronex.coordinatemap.DataModel.Common.BaseApi;
import com.zalronex.coordinatemap.DataModel.Common.HttpControl;
import com.zalronex.coordinatemap.DataModel.Common.SpUtils;
import com.zalronex.coordinatemap.DataModel.model.Bean.LoggedInUser;
import com.zalronex.coordinatemap.DataModel.model.Bean.Mobile;
import com.zalronex.coordinatemap.DataModel.model.Bean.RegisterUser;
import com.zalronex.coordinatemap.DataModel.model.Res.ResponsUser;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import server.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test support: the stand-in server, accounts made through the app's server client, waiting for answers. */
final class OnlineServer {
    private OnlineServer() {
    }

    static void start() throws Exception {
        // Port 0 lets the server choose a free port, and the chosen port is returned.
        int port = StandInServer.start(0);
        // Set before any api() call, so the client is built with this port in its base URL.
        System.setProperty(HttpControl.BASE_URL_PROPERTY, "http://127.0.0.1:" + port + "/");
    }

    static BaseApi api() {
        return HttpControl.getInstance(RuntimeEnvironment.getApplication()).getRetrofit().create(BaseApi.class);
    }

    /** Signs up a user with the SMS code the server issued and returns its id. */
    static String signUp(String username, String phone) {
        Mobile mobile = new Mobile();
        mobile.setMobile(phone);
        // The code must be requested first; the server issues it, and smsCode reads it back
        // instead of an SMS being sent.
        assertTrue(api().RxGetCheckCode(mobile).blockingFirst().isSuccess());
        RegisterUser user = new RegisterUser();
        user.setUsername(username);
        user.setPassword("secret1");
        user.setPhone(phone);
        user.setSmscode(StandInServer.smsCode(phone));
        assertTrue(api().RxRegister(user).blockingFirst().isSuccess());
        return StandInServer.userId(username);
    }

    /** Logs in as LoginActivity does: token and user stored in SpUtils. */
    static void logIn(String username) {
        LoggedInUser login = new LoggedInUser();
        login.setUsername(username);
        login.setPassword("secret1");
        ResponsUser res = api().Rxlogin(login).blockingFirst();
        assertTrue(res.isSuccess());
        // Each call replaces the stored token and user, which is how tests switch the acting
        // account.
        SpUtils.setToken(res.getResult().getToken());
        SpUtils.setUser(res.getResult().getUserInfo());
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    static void waitFor(BooleanSupplier condition) {
        // A ten-second wall-clock deadline, checked after each round.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round idles 20 ms of looper time before checking, so posted answers are handled
            // first. It then sleeps 20 ms of real time so network threads can progress; a
            // condition that becomes true in the third round returns after about 120 ms.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with an unchecked exception.
                throw new RuntimeException(e);
            }
        }
    }
}
