/*
 * Launch screen that decides where the user goes first. On a first launch (data.time is 0) it
 * shows a privacy dialog, and only after the user agrees does it initialise and continue; later
 * launches continue straight away. The shared path refreshes VIP status in the background, then
 * either opens the main map screen or shows a splash ad, picking the third-party or default ad
 * from a stored probability. Ad callbacks and the pause/resume methods share the adFinished flag,
 * so the main screen opens only while the activity is in the foreground, and the navigated flag
 * keeps that launch to one.
 */
package com.zalronex.coordinatemap.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zalronex.coordinatemap.DataModel.Common.BaseApi;
import com.zalronex.coordinatemap.DataModel.Common.HttpControl;
import com.zalronex.coordinatemap.DataModel.Common.SpUtils;
import com.zalronex.coordinatemap.DataModel.model.Res.ResVipUser;
import com.zalronex.coordinatemap.R;
import com.zalronex.coordinatemap.Vip.VipUpgradeActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import app.ads.SplashAdLoader;
import util.CollectionUtils;
import util.ContentSlot;
import util.PrivacyDialog;
import tracking.ActivityTracker;

import compat.EdgeToEdgeHelper;
import compat.InsetsController;
import compat.SystemInsets;

import com.zalronex.coordinatemap.Gdt.SplashAdUtil;

public class SplashActivity extends Activity implements View.OnClickListener {

    private static final String SPLASH_THIRD_PARTY_SLOT_ID = "YOUR_SPLASH_AD_SLOT_ID";


    /**
     * Handshake flag between ad completion and the lifecycle: onResume sets it true and onPause
     * resets it to false. The first onSplashDone while paused only sets it, and the next call,
     * from an ad callback or onResume, navigates.
     */
    public boolean adFinished = false;
    private ViewGroup adContainer;
    private TextView adTextView;
    /**
     * Holds the pending VIP request so that it can be cancelled on a refresh or in onDestroy.
     */
    private Disposable disposable;
    /**
     * Set once the main screen has been launched, so that later onSplashDone calls do nothing.
     */
    private boolean navigated = false;


    /**
     * Runs when the privacy dialog is accepted, so this is the first-launch path into the shared
     * flow.
     */
    private void initAndCheckPrivacy() {
        // 检查是否第一次启动
        if (data.time == 0) {
            data.settime();
        }
        // 强制同意隐私政策后才开始初始化
        data.ensurePrivacyAgreedAndInit();

        // onResume skipped the tracker while data.time was 0, so it is started here once the
        // agreement is given.
        ActivityTracker.onResume(this);
        // Proceed with normal splash flow
        decideNextScreen();
    }

    /**
     * Draws the window edge to edge with transparent bars and hides the system bars. It is
     * re-applied on resume, on focus gain and on ad events.
     */
    private void applyImmersiveWindow() {
        Window window = getWindow();
        EdgeToEdgeHelper.setFitsSystemWindows(window, false);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        InsetsController controller = EdgeToEdgeHelper.getController(window, window.getDecorView());
        // Without a controller the bars stay visible, but the transparent colours set above still
        // apply.
        if (controller == null) {
            return;
        }
        controller.setBarsBehavior(2);
        controller.hide(SystemInsets.Type.systemBars());
    }


    /**
     * callback when the splash finished.
     */
    public void onSplashDone() {
        // Reached from the ad dismiss and fail callbacks and from onResume. Example: the ad
        // dismisses while paused (flag false) and the flag becomes true; on return onResume sees
        // true and navigates.
        if (adFinished) {
            // if an ad has been finished ahead of showing, load the main screen directly.
            openMainMaps();
        } else {
            // record an ad has been finished before loading
            adFinished = true;
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // The ad label leads to the VIP upgrade screen instead of the main screen, and the splash
        // is closed so back does not return to it.
        if (vid == R.id.txt_ad) {
            Intent intent = new Intent();
            intent.setClass(SplashActivity.this, VipUpgradeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyImmersiveWindow();
        setContentView(R.layout.activity_splash);
        adContainer = findViewById(R.id.splash_container);
        adTextView = findViewById(R.id.txt_ad);
        adTextView.setOnClickListener(this);
        startLaunchFlow();
    }

    @Override
    protected void onDestroy() {
        // Cancels an unfinished VIP request so that its callback cannot run against a destroyed
        // activity.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (data.time != 0)
            ActivityTracker.onPause(this);
        super.onPause();
        // called when going background or never visual before.
        // after this section, "adFinished" should be set to false because the state has been reset.
        adFinished = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (data.time != 0)
            ActivityTracker.onResume(this);
        applyImmersiveWindow();
        // case of coming back from the background
        if (adFinished) {
            // an ad is finished before coming back
            // directly open the main screen and finish the current
            onSplashDone();
        }
        // an ad is not finished and set the state for finishing the ad
        adFinished = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            applyImmersiveWindow();
        }
    }

    /**
     * Navigates to main screen exactly once to avoid duplicate activities
     */
    private void openMainMaps() {
        // A finishing activity must not launch the main screen, and a second call must not open a
        // duplicate.
        if (navigated || isFinishing()) {
            return;
        }
        navigated = true;
        Intent intent = new Intent();
        intent.setClass(SplashActivity.this, MainMapsComposeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Returns null for empty input or text that does not match yyyy-MM-dd. Callers treat null as
     * an expired VIP.
     */
    private Date parseDate(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            return format.parse(dateStr);
        } catch (ParseException e) {
            Log.w("SplashActivity", "Failed to parse vip expire time: " + dateStr, e);
            return null;
        }
    }

    /**
     * Applies launch rules for VIP, quick entry and ad probability.
     */
    private void decideNextScreen() {
        // Ensure app is initialized after privacy agreement
        data.ensurePrivacyAgreedAndInit();
        // Asynchronous: the result arrives later on the main thread, so shouldSkipAd below reads
        // the VIP level already cached in SpUtils, not this refresh.
        refreshVipStatus();

        if (shouldSkipAd()) {
            openMainMaps();
            return;
        }

        showRandomAd();
    }

    private void refreshVipStatus() {
        // Only one VIP request is kept in flight, so any earlier one is cancelled first.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        BaseApi baseApi = HttpControl.getInstance(getApplicationContext()).getRetrofit().create(BaseApi.class);
        String id = SpUtils.getId();
        // Without a stored id there is nothing to query, and the cached VIP values stay as they
        // are.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        baseApi.RxGetVipUser(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResVipUser>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(ResVipUser resVipUser) {
                        // Failed or empty responses leave the cached VIP state untouched.
                        if (resVipUser == null || !resVipUser.isSuccess() || resVipUser.getResult() == null) {
                            return;
                        }
                        String overTime = resVipUser.getResult().getOverTime();
                        SpUtils.setVipCreateTime(overTime);
                        Date date = parseDate(overTime);
                        // A VIP that is still active stores its grade. An expiry date already
                        // passed, or one that cannot be parsed, stores grade 0 and marks the VIP
                        // as over.
                        if (date != null && date.after(new Date())) {
                            SpUtils.setVip(resVipUser.getResult().getVipGrade());
                            SpUtils.setISOVER(false);
                        } else {
                            SpUtils.setVip(0);
                            SpUtils.setISOVER(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, and the launch flow does not wait for this
                        // request.
                        Log.w("SplashActivity", "Failed to refresh vip info on splash", e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private boolean isFirstLaunch() {
        return data.time == 0;
    }

    /**
     * Checks whether splash ad should be skipped.
     */
    private boolean shouldSkipAd() {
        // Checks run in order and the first match skips the ad: ads switched off by the stored
        // flag, any VIP grade above 0, data.time below 1, or a launch too soon after
        // data.inittime.
        if (SpUtils.getHWAD() == CollectionUtils.hwAdOff) {
            return true;
        }
        if (SpUtils.getVip() > 0) {
            return true;
        }
        if (data.time < 1) {
            return true;
        }
        // True when the milliseconds since data.inittime are at most half of
        // ContentSlot.titleTextSize.
        return System.currentTimeMillis() - data.inittime <= ContentSlot.titleTextSize * 0.5;
    }

    /**
     * Loads default splash ad path.
     */
    private void showSplashAd() {
        applyImmersiveWindow();
        // The loader is handed the activity and the ad container and is not kept in a field.
        new SplashAdLoader(this, adContainer);
    }

    /**
     * Shows third party splash ad and handles jumps.
     */
    private void showThirdPartySplash() {
        applyImmersiveWindow();
        // The callback is registered before the ad is requested, so that early events reach this
        // activity.
        SplashAdUtil.setCallback(new SplashAdUtil.AdCallback() {
            @Override
            public void onAdPresent() {
                applyImmersiveWindow();
            }

            @Override
            public void onAdClicked() {
                applyImmersiveWindow();
            }

            @Override
            public void onAdDismissed() {
                // Dismissal and failure both end in onSplashDone, so a failed ad still leads on to
                // the main screen.
                onSplashDone();
            }

            @Override
            public void onAdFailed(String error) {
                onSplashDone();
            }
        });

        SplashAdUtil baiduSplashAd = new SplashAdUtil();
        // Passed as the fetch timeout to the ad request together with the container that shows the
        // ad.
        int defaultFetchTimeout = 5000;
        baiduSplashAd.getSplashAd(this, SPLASH_THIRD_PARTY_SLOT_ID, defaultFetchTimeout, adContainer);
    }

    private void showPrivacyDialog() {
        PrivacyDialog dialog = new PrivacyDialog(SplashActivity.this);
        TextView tvMsg = dialog.findViewById(R.id.tv_privacy_tips);
        TextView btnExit = dialog.findViewById(R.id.btn_exit);
        TextView btnEnter = dialog.findViewById(R.id.btn_enter);
        // The views are looked up before show and filled in below.
        dialog.show();

        String tipsMsg = getResources().getString(R.string.privacy_tips);
        String key1 = getResources().getString(R.string.privacy_tips_key1);
        String key2 = getResources().getString(R.string.privacy_tips_key2);

        // Both key phrases must occur in the tips text. indexOf returns -1 otherwise, and the span
        // ranges below depend on these positions.
        int start1 = tipsMsg.indexOf(key1);
        int start2 = tipsMsg.indexOf(key2);

        SpannableString spannableString = new SpannableString(tipsMsg);
        ForegroundColorSpan blueSpan1 = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue_500));
        spannableString.setSpan(blueSpan1, start1, start1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan blueSpan2 = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue_500));
        spannableString.setSpan(blueSpan2, start2, start2 + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // Each key phrase is coloured and made clickable, and a tap opens its document in a
        // browser through ACTION_VIEW.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("http://privacy.example/public/default.html");
                intent.setData(uri);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Turns off the default underline that a link span draws.
                ds.setUnderlineText(false);
            }
        }, start1, start1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("https://docs.example/default.html");
                intent.setData(uri);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, start2, start2 + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // A transparent highlight stops a tapped link from being shaded. LinkMovementMethod is
        // what delivers taps to the ClickableSpans.
        tvMsg.setHighlightColor(Color.parseColor("#00000000"));
        tvMsg.setMovementMethod(LinkMovementMethod.getInstance());
        tvMsg.setText(spannableString);

        Window dialogWindow = dialog.getWindow();
        // A dialog without a window keeps its default size, and its buttons are then left without
        // listeners.
        if (dialogWindow == null) {
            return;
        }

        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();

        DisplayMetrics displayMetrics = new DisplayMetrics();

        // Android 11 and above read the window bounds, and older versions fall back to the display
        // metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // R 就是 Android 11
            displayMetrics.widthPixels =
                    (int) (getWindowManager()
                            .getCurrentWindowMetrics()
                            .getBounds()
                            .width());
            displayMetrics.heightPixels =
                    (int) (getWindowManager()
                            .getCurrentWindowMetrics()
                            .getBounds()
                            .height());
        } else {
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // The dialog takes 80% of each screen dimension. Example: a 1080×2400 window gives
        // 864×1920.
        layoutParams.width = (int) (screenWidth * 0.8);
        layoutParams.height = (int) (screenHeight * 0.8);
        dialogWindow.setAttributes(layoutParams);

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Declining closes the splash, so the app does not go on without agreement.
                finish();
            }
        });
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                initAndCheckPrivacy();
            }
        });
    }

    /**
     * Randomly shows third party splash based on configured probability.
     */
    private void showRandomAd() {
        int adb = SpUtils.getAdb();
        // nextInt(10)+1 is 1 to 10, so adb is the chance out of ten of a third-party ad. With adb
        // 3 the draws 1 to 3 pick it (30%); adb 0 or below never does and 10 or above always does.
        boolean showThirdAd = new Random().nextInt(10) + 1 <= adb;
        if (showThirdAd) {
            showThirdPartySplash();
            return;
        }
        showSplashAd();
    }

    private void startLaunchFlow() {
        // A first launch must pass the privacy dialog before any initialisation or ad loading.
        if (isFirstLaunch()) {
            showPrivacyDialog();
        } else {
            decideNextScreen();
        }
    }
}
