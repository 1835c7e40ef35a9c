/*
 * Robolectric tests of SplashActivity on first and later launch. On first launch the privacy
 * dialog shows and nothing starts until btn_enter is tapped, which sets data.time to 1 and opens
 * MainMapsComposeActivity. btn_exit instead finishes the splash screen and leaves data.time at 0.
 * When data.settime() runs first, no dialog appears and the main map opens directly.
 */
package com.zalronex.coordinatemap;

import android.app.Dialog;
import android.content.Intent;

import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity;
import com.zalronex.coordinatemap.Activity.SplashActivity;
import com.zalronex.coordinatemap.Activity.data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first launch asks for privacy consent; agreeing or a later launch leads on to the main map. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void firstLaunchShowsPrivacyDialogAndAgreeLeadsToMainMap() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No activity is started while the dialog waits for an answer.
        assertNull(nextStarted());

        dialog.findViewById(R.id.btn_enter).performClick();
        // Runs posted main-thread work so the start of the next activity is recorded before it is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, data.time);
        assertEquals(MainMapsComposeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void exitInPrivacyDialogClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(splash.isFinishing());
        assertNull(nextStarted());
        assertEquals(0, data.time);
    }

    @Test
    public void laterLaunchSkipsDialogAndOpensMainMap() {
        data.settime();
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // No dialog was created during this test, so getLatestDialog returns null.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainMapsComposeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static Intent nextStarted() {
        // Pops the next recorded start intent from the application, or returns null when none is
        // left; each call consumes one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
