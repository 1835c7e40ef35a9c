/*
 * Robolectric tests that run the app against a local StandInServer, whose address goes into a
 * system property once before the tests. One test waits for the stored HWAD value to become 1
 * after start. The other seeds a logged-in VIP user and has the server report a VIP long expired.
 * It then makes the launch a later one and waits for the splash screen to clear VIP and set
 * ISOVER.
 */
package com.zalronex.coordinatemap;

import com.zalronex.coordinatemap.DataModel.Common.HttpControl;
import com.zalronex.coordinatemap.Activity.SplashActivity;
import com.zalronex.coordinatemap.Activity.data;
import com.zalronex.coordinatemap.DataModel.Common.SpUtils;
import com.zalronex.coordinatemap.DataModel.model.Bean.UserInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's start against its server: remote settings and the splash screen's VIP refresh. */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // StandInServer.start(0) returns the port it serves on, which becomes part of the base
        // URL.
        System.setProperty(HttpControl.BASE_URL_PROPERTY, "http://127.0.0.1:" + StandInServer.start(0) + "/");
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void startStoresTheServersAdSetting() throws InterruptedException {
        // Polls at most 100 times, 50 ms apart (about five seconds), idling the main looper each
        // time so posted callbacks run; it stops once HWAD leaves 0.
        for (int i = 0; i < 100 && SpUtils.getHWAD() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, SpUtils.getHWAD());
    }

    @Test
    public void laterLaunchTakesAnExpiredVipFromTheServer() throws InterruptedException {
        UserInfo user = new UserInfo();
        user.setId("u1");
        SpUtils.setUser(user);
        SpUtils.setVip(1);
        StandInServer.setVip("u1", 1, "2000-01-01");
        // data.settime() makes this a later launch, as in SplashTest, so the splash screen runs
        // without the privacy dialog.
        data.settime();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The same polling, ending once VIP drops to 0.
        for (int i = 0; i < 100 && SpUtils.getVip() != 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, SpUtils.getVip());
        assertTrue(SpUtils.getISOVER());
    }
}
