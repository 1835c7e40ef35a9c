/*
 * Robolectric tests that build the two web activities and inspect the WebView with id web through
 * its Robolectric shadow. An address in the url extra must be the last one loaded. An empty extra
 * makes WebActivity load its fixed default page. A chrome-client progress of 100 must hide the
 * progress bar. Tenentctivity2 is only checked to start and contain the web view.
 */
package com.zalronex.coordinatemap.screens;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.zalronex.coordinatemap.Activity.web.Tenentctivity2;
import com.zalronex.coordinatemap.Activity.web.WebActivity;
import com.zalronex.coordinatemap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The web pages open their address. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /**
     * Builds the starting intent for WebActivity, with the address under the url extra. That is
     * the only extra these tests set.
     */
    private static Intent web(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url);
    }

    @Test
    public void webActivityLoadsTheGivenUrl() {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, web("http://127.0.0.1/help.html")).setup().get();
        WebView view = activity.findViewById(R.id.web);
        // getLastLoadedUrl reports what the activity passed to the WebView. No page is fetched
        // under Robolectric.
        assertEquals("http://127.0.0.1/help.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void webActivityEmptyUrlLoadsTheDefaultPage() {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, web("")).setup().get();
        WebView view = activity.findViewById(R.id.web);
        // An empty extra is treated like no address, and the fixed default page is loaded.
        assertEquals("http://m.weather.com.cn", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void webActivityHidesTheProgressBarWhenThePageHasLoaded() {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, web("http://127.0.0.1/help.html")).setup().get();
        WebView view = activity.findViewById(R.id.web);
        // The test calls the activity's WebChromeClient itself with progress 100. The bar may end
        // up GONE or INVISIBLE, so the assertion only rules out VISIBLE.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.myProgressBar).getVisibility());
    }

    @Test
    public void x5PageOpens() {
        Tenentctivity2 activity = Robolectric.buildActivity(Tenentctivity2.class).setup().get();
        // Only checks that setup succeeds and that the layout holds the web view. No address is
        // passed or checked.
        assertNotNull(activity.findViewById(R.id.web));
    }
}
