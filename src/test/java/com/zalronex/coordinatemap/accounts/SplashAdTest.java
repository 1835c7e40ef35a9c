package com.zalronex.coordinatemap.accounts;

import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity;
import com.zalronex.coordinatemap.Activity.SplashActivity;
import com.zalronex.coordinatemap.Activity.data;
import com.zalronex.coordinatemap.DataModel.Common.SpUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A later launch shows the splash ad; the ad SDK brings none and the splash goes on to the map. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @BeforeClass
    public static void startServer() {
        Ui.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void laterLaunchPastTheAdGraceTimeGoesThroughTheFailedAdToTheMap() {
        data.settime();
        data.inittime = System.currentTimeMillis() - 2L * 24 * 60 * 60 * 1000;   // first started two days ago
        Ui.waitUntil(() -> SpUtils.getHWAD() == 1);                              // the server turns ads on

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waiting on isFinishing lets the ad's failure callback run on the main looper before
        // anything is asserted.
        Ui.waitUntil(splash::isFinishing);
        assertEquals("the ad's load failure is shown", 1, ShadowToast.shownToastCount());
        assertEquals(MainMapsComposeActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());
        // nextStarted removes one intent per call, so null here proves the map was the only
        // activity started.
        assertTrue(Ui.nextStarted() == null);
    }
}
