/*
 * A runnable test that starts the app under Robolectric with native graphics. It runs against a
 * local StandInServer and a TiandituServer, whose URLs and a key property are passed in through
 * system properties. It builds SplashActivity and may tap agree in the privacy dialog. It then
 * keeps building each activity the last one started until none remains, printing each name.
 * Finally it prints the last screen and draws it, or its showing dialog, into a PNG.
 */
package com.zalronex.coordinatemap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalronex.coordinatemap.Activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import config.ApiKeys;
import server.StandInServer;
import server.TiandituServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): Robolectric creates the Application from the manifest, then this starts the launcher
 * activity, follows each activity it opens, prints the screen reached and writes a screenshot of it.
 * -Dagree=true taps "agree" in the first-launch privacy dialog; -Dscreenshot=FILE names the PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void startServer() throws Exception {
        int port = StandInServer.start(0);
        System.setProperty("coordinatemap.server.url", "http://127.0.0.1:" + port + "/");
        System.setProperty(ApiKeys.URL_PROPERTY, "http://127.0.0.1:" + TiandituServer.start(0) + "/");
        System.setProperty(ApiKeys.KEY_PROPERTY, "stand-in");
    }

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Agree is tapped only when a dialog is showing and -Dagree=true was given;
        // Boolean.getBoolean reads a system property, so without it the run stays on the dialog.
        if (dialog != null && dialog.isShowing() && Boolean.getBoolean("agree")) {
            System.out.println("Privacy dialog shown: tapping agree");
            dialog.findViewById(R.id.btn_enter).performClick();
            settle();
        }
        Intent next;
        // Each popped intent is built into a real activity with that intent, so whatever it starts
        // is queued for the next round; the loop ends when an activity starts nothing.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("Opened: " + next.getComponent().getClassName());
            // The class is loaded by name and must be an Activity subclass, or asSubclass throws
            // ClassCastException.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            settle();
        }
        dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is captured instead of the activity, since it is drawn on top.
        boolean dialogShown = dialog != null && dialog.isShowing();
        System.out.println("Screen: " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finished)" : "") + (dialogShown ? " with a dialog" : ""));
        View root = (dialogShown ? dialog.getWindow() : activity.getWindow()).getDecorView();
        // Width and height are raised to at least 1 because Bitmap.createBitmap rejects zero
        // sizes, as a view that was never laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Without -Dscreenshot, the file is screen.png in the working directory.
        String file = System.getProperty("screenshot", "screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    private static void settle() throws InterruptedException {
        // Ten rounds of idling plus 50 ms sleeps give background replies about half a second to
        // post back; the final idle runs whatever they posted.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }
}
