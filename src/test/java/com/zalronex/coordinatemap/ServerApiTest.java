/*
 * Robolectric tests that call BaseApi through HttpControl's Retrofit against a StandInServer
 * started before and stopped after each test. blockingFirst makes each call synchronous. The tests
 * cover sign-up with a wrong and then the server's own SMS code, log-in with a wrong and then the
 * right password, a user with no VIP record, the settings call, and a stopped server.
 */
package com.zalronex.coordinatemap;

import com.zalronex.coordinatemap.DataModel.Common.BaseApi;
import com.zalronex.coordinatemap.DataModel.Common.HttpControl;
import com.zalronex.coordinatemap.DataModel.model.Bean.LoggedInUser;
import com.zalronex.coordinatemap.DataModel.model.Bean.Mobile;
import com.zalronex.coordinatemap.DataModel.model.Bean.RegisterUser;
import com.zalronex.coordinatemap.DataModel.model.Res.ResponsUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app's server client (HttpControl + BaseApi) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
    private int port;

    @Before
    public void startServer() throws Exception {
        // Each test starts its own server and keeps the returned port for the base URL.
        port = StandInServer.start(0);
        System.setProperty(HttpControl.BASE_URL_PROPERTY, "http://127.0.0.1:" + port + "/");
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /**
     * Each call builds a BaseApi from HttpControl's Retrofit for the test application.
     */
    private BaseApi api() {
        return HttpControl.getInstance(RuntimeEnvironment.getApplication()).getRetrofit().create(BaseApi.class);
    }

    @Test
    public void signUpWithSmsCodeThenLogInAndVipStaysUnpaid() {
        Mobile mobile = new Mobile();
        mobile.setMobile("13800000000");
        // blockingFirst waits for the first emitted response and returns it, so the assertion sees
        // the server's answer.
        assertTrue(api().RxGetCheckCode(mobile).blockingFirst().isSuccess());

        RegisterUser user = new RegisterUser();
        user.setUsername("surveyor");
        user.setPassword("secret1");
        user.setPhone("13800000000");
        user.setSmscode("wrong");
        assertFalse("a wrong SMS code is refused", api().RxRegister(user).blockingFirst().isSuccess());
        // The right code is read from the server for this phone, so no real SMS is needed.
        user.setSmscode(StandInServer.smsCode("13800000000"));
        assertTrue(api().RxRegister(user).blockingFirst().isSuccess());

        LoggedInUser login = new LoggedInUser();
        login.setUsername("surveyor");
        login.setPassword("wrong");
        assertFalse(api().Rxlogin(login).blockingFirst().isSuccess());
        login.setPassword("secret1");
        ResponsUser loggedIn = api().Rxlogin(login).blockingFirst();
        assertTrue(loggedIn.isSuccess());
        // A successful log-in must carry a token, and its user id must equal the one the server
        // holds for this name.
        assertNotNull(loggedIn.getResult().getToken());

        String id = loggedIn.getResult().getUserInfo().getId();
        assertEquals(StandInServer.userId("surveyor"), id);
        // The account exists but no VIP was ever set, so the VIP lookup reports failure.
        assertFalse("no VIP until paid", api().RxGetVipUser(id).blockingFirst().isSuccess());
    }

    @Test
    public void remoteSettingsAreServed() {
        // Only the success flag is checked, not the settings' content.
        assertTrue(api().RxGetSetting("YOUR_SETTING_ID").blockingFirst().isSuccess());
    }

    @Test
    public void serverDownGivesTheCallerAnError() {
        // With the server stopped, the request fails; blockingFirst surfaces the failure as a
        // RuntimeException, caught below.
        StandInServer.stop();
        Throwable error = null;
        try {
            api().RxGetSetting("YOUR_SETTING_ID").blockingFirst();
        } catch (RuntimeException e) {
            error = e;
        }
        assertNotNull(error);
    }
}
