/*
 * Requests a banner express ad from the TTAdSdk ad manager and places the loaded ad's view into
 * the activity's banner container. The constructor builds the ad slot and starts loading at once.
 * The load callback keeps the first returned ad and calls the show step. That step registers
 * click, render and dislike listeners before it inserts the view. destroy releases the ad and
 * drops the held references.
 */
package com.zalronex.coordinatemap.CSJAD;

import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.zalronex.coordinatemap.Activity.MainMapsActivity;
import com.zalronex.coordinatemap.Class.ToastUtil;

import java.util.List;

public class BananerAd {
    /**
     * Host activity, which supplies both the SDK context and the container the banner goes into;
     * destroy sets it to null.
     */
    private MainMapsActivity mActivity;
    private TTAdNative mBannerViewAd;
    private AdSlot adSlot;
    /**
     * Null until a load returns a non-empty list, and set only by the load callback.
     */
    private TTNativeExpressAd mBannerAd;

    public BananerAd(MainMapsActivity activity) {
        mActivity = activity;
        this.mBannerViewAd = TTAdSdk.getAdManager().createAdNative(mActivity);
        // The slot asks for a banner as wide as the screen in pixels and 50 high.
        adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_BANNER_CODE_ID")
                .setImageAcceptedSize(UIUtils.getScreenWidthInPx(mActivity), 50)
                .build();
        ToastUtil.show(mActivity, "777");
        // Loading starts inside the constructor, so each new instance issues its own ad load.
        loadBannerAd();

    }


    /**
     * Returns the loader, not the loaded ad, and returns null once destroy has run.
     */
    public TTAdNative getBannerAd() {
        return mBannerViewAd;
    }

    private void loadBannerAd() {


        // The result arrives later through this listener, not as a return value.
        mBannerViewAd.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int errCode, String errMsg) {
                Log.d("Const.TAG", "banner load fail: errCode: " + errCode + ", errMsg: " + errMsg);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list counts as no ad, so nothing is shown.
                if (ads == null || ads.size() <= 0) {
                    Log.d("Const.TAG", "banner load success, but list is null");
                    return;
                }

                Log.d("Const.TAG", "banner load success");
                // Only the first ad in the list is used.
                mBannerAd = ads.get(0);
                showBannerAd();
            }
        });
    }

    private void showBannerAd() {
        ToastUtil.show(mActivity, "333");
        // Covers a call made before any ad has been stored.
        if (mBannerAd != null) {
            mBannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

                @Override
                public void onAdClicked(View view, int type) {
                    Log.d(Const.TAG, "banner clicked");
                }

                @Override
                public void onAdShow(View view, int type) {
                    Log.d(Const.TAG, "banner showed");
                }

                @Override
                public void onRenderFail(View view, String msg, int errCode) {
                    Log.d(Const.TAG, "banner renderFail, errCode" + errCode + ", errMsg: " + msg);
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    ToastUtil.show(mActivity, "banner render success()");
                    Log.d(Const.TAG, "banner render success");
                }
            });

            mBannerAd.setDislikeCallback(mActivity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    Log.d(Const.TAG, "banner closed");
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onShow() {

                }
            });
            // The view is added only when both it and the container exist; otherwise the banner
            // stays off screen.
            View expressView = mBannerAd.getExpressAdView();
            if (expressView != null && mActivity.appxBannerContainer !=null) {
                // Clearing the container first keeps a single banner in it when this runs again.
                mActivity.appxBannerContainer.removeAllViews();
                mActivity.appxBannerContainer.addView(expressView);
            }
        } else {
            Log.d(Const.TAG, "请先加载广告或等待广告加载完毕后再展示广告");
        }
    }

    /**
     * Frees the SDK ad and drops the activity and loader references, so getBannerAd returns null
     * afterwards.
     */
    public void destroy() {
        if (mBannerAd != null) {
            mBannerAd.destroy();
        }
        mActivity = null;
        mBannerViewAd = null;
    }
}
