/*
 * Loads a splash ad as soon as the loader is constructed and sends every outcome to the main map
 * screen. A load or render failure logs the error, shows it in a toast and leaves at once. A
 * successful render shows the ad in the given container, and closing the ad leaves afterwards.
 * jumpToMain both starts the main activity and finishes the splash activity.
 */
package app.ads;

import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import app.map.util.ToastUtil;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity;
import com.zalronex.coordinatemap.Activity.SplashActivity;

public class SplashAdLoader {

    private final SplashActivity activity;
    private final TTAdNative adNative;
    /**
     * Nothing in this class sets this field, so the ad height stays at the full measured screen
     * height. If it were true, a screen height of 2000 would give 1600.
     */
    private boolean compactHeight = false;
    ViewGroup container;

    public SplashAdLoader(SplashActivity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;

        // The ad native must exist before loadSplashAd runs, because the constructor's last step
        // uses it to request the ad.
        this.adNative = TTAdSdk.getAdManager().createAdNative(activity);

        loadSplashAd();
    }

    private void loadSplashAd() {    // 加载广告

        float screenWidth = ScreenMetrics.screenWidth(activity);
        int statusBarHeight = ScreenMetrics.statusBarHeight(activity);
        float screenHeight = ScreenMetrics.screenHeight(activity, statusBarHeight);

        float adHeight = compactHeight
                ? screenHeight * 4f / 5f
                : screenHeight;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_CODE_ID") // 穿山甲广告位ID
                .setExpressViewAcceptedSize(screenWidth, adHeight)
                .build();

        // The trailing 3500 is the load timeout passed to the SDK. Nothing happens on load
        // success; the ad is shown only from the render success callback.
        adNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd splashAd) {
                // 加载成功，准备展示
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                Log.e("SplashActivity", "CSJ Splash load fail: code=" + csjAdError.getCode() + " msg=" + csjAdError.getMsg());
                // The leading empty string turns the int code into text, so code 3 with message
                // "timeout" gives "3: timeout".
                String msg = "" + csjAdError.getCode() + ": " + csjAdError.getMsg();
                ToastUtil.show3(activity, msg);
                jumpToMain();
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd splashAd, CSJAdError csjAdError) {
                Log.e("SplashActivity", "CSJ Splash render fail: code=" + csjAdError.getCode() + " msg=" + csjAdError.getMsg());
                String msg = "" + csjAdError.getCode() + ": " + csjAdError.getMsg();
                ToastUtil.show3(activity, msg);
                jumpToMain();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd splashAd) {
                showSplashAd(splashAd);
            }
        }, 3500);
    }

    public void jumpToMain() {
        Intent intent = new Intent();
        intent.setClass(activity, MainMapsComposeActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    public void showSplashAd(CSJSplashAd splashAd) {

        splashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd ad) {

            }

            @Override
            public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                // Closing the ad, whatever the close type, ends at the main screen, the same place
                // the failure paths go.
                jumpToMain();
            }

            @Override
            public void onSplashAdClick(CSJSplashAd ad) {

            }
        });

        // The listener is set before this call, so the close callback is in place before the ad
        // can be shown.
        splashAd.showSplashView(container);
    }
}
