/*
 * Fetches a full-screen splash ad through the SDK's SplashAD and shows it in the given container
 * once it has loaded. The listener passes present, click, dismiss and no-ad events on to one
 * static AdCallback. The ad, container, activity and callback all live in static fields, so each
 * getSplashAd call replaces the state of the one before it. The callback should be set before
 * fetching; without it, every event except a no-ad error is dropped, and that error is only
 * printed.
 */
package com.zalronex.coordinatemap.Gdt;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity;
import com.zalronex.coordinatemap.Activity.SplashActivity;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class SplashAdUtil {

    /**
     * Created in getSplashAd and read again by the listener's onADLoaded, which shows this same
     * instance.
     */
    private static SplashAD splashAD;
    private static ViewGroup container;
    private static SplashActivity splashActivity;
    private static AdCallback callback;
    private static long timeout = 5000;

    public static void setCallback(AdCallback callback) {
        SplashAdUtil.callback = callback;
    }

    public interface AdCallback {
        void onAdPresent();
        void onAdClicked();
        void onAdDismissed();
        void onAdFailed(String msg);
    }

    /**
     * The activity must be a SplashActivity, because any other Activity makes the cast throw
     * ClassCastException. A null fetchDelay is passed to the SDK as 0.
     */
    public void getSplashAd(Activity activity, String posId, Integer fetchDelay, ViewGroup container){
        SplashAdListener listener=new SplashAdListener();
        splashActivity = (SplashActivity) activity;
        SplashAdUtil.splashAD = new SplashAD(activity, posId, listener, fetchDelay == null ? 0 : fetchDelay);
        SplashAdUtil.container=container;
        splashAD.setLoadAdParams(DemoUtil.getLoadAdParams("splash"));
        splashAD.fetchFullScreenAdOnly();
    }

    class SplashAdListener implements SplashADListener {
        @Override
        public void onADDismissed() {
            if (callback != null) {
                callback.onAdDismissed();
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            if (callback != null) {
                callback.onAdFailed(adError.getErrorMsg());
            } else {
                System.out.println("SplashAd Error: " + adError.getErrorMsg());
            }
        }

        @Override
        public void onADPresent() {
            if (callback != null) {
                callback.onAdPresent();
            }
        }

        @Override
        public void onADClicked() {
            if (callback != null) {
                callback.onAdClicked();
            }
        }

        @Override
        public void onADTick(long millisUntilFinished) {

        }

        @Override
        public void onADExposure() {

        }

        @Override
        public void onADLoaded(long expireTimestamp) {
            // Showing waits for the load event and uses the container saved by the most recent
            // getSplashAd call.
            splashAD.showFullScreenAd(container);
        }

        public static void setTimeout(long timeout) {
            SplashAdUtil.timeout = timeout;
        }

        /**
         * Clears the static ad and callback. After this, a no-ad event is printed instead of
         * forwarded, and the other events are dropped.
         */
        public static void destroy() {
            if (splashAD != null) {
                SplashAdUtil.splashAD = null;
            }
            callback = null;
        }
    }

    private void startIntent(){
        Intent intent = new Intent();
        // Opens MainMapsComposeActivity from the stored splash activity, then finishes the splash
        // activity so going back does not return to it.
        intent.setClass(splashActivity, MainMapsComposeActivity.class);
        splashActivity.startActivity(intent);
        splashActivity.finish();
    }

}
