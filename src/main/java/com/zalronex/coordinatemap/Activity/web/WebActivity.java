/*
 * Hosts an Android WebView that loads the page named in the "url" extra, or a fixed page when that
 * extra is empty. Link clicks stay inside the view, and a progress bar follows load progress.
 * Files picked for a page's file chooser come back through onActivityResult, which passes them to
 * the waiting callback. The activity registers itself with data.get() on create and destroys the
 * WebView on destroy.
 */
package com.zalronex.coordinatemap.Activity.web;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.zalronex.coordinatemap.Activity.data;
import com.zalronex.coordinatemap.R;

public class WebActivity extends AppCompatActivity {
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Results carrying any other request code are ignored by both result handlers.
     */
    int fileChooserRequestCode = 10;
    // 文件选择回调（单个与多个）
    private ValueCallback<Uri> uploadMessage = null;
    /**
     * A result is delivered only while this is non-null. It is set back to null after each
     * delivery, so each callback gets at most one value.
     */
    ValueCallback<Uri[]> filePathCallback = null;

    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == fileChooserRequestCode && filePathCallback != null) {
            Uri[] results;
            if (resultCode == RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // With multiple selection, each ClipData item becomes one entry; for example,
                // three picked files give an array of three URIs.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                } else {
                    results = null;
                }
                // When getDataString is non-null, it replaces any ClipData array, so only that
                // single URI is delivered.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            } else {
                // A cancelled pick, or a missing intent, passes null to the callback.
                results = null;
            }
            // The callback is invoked on every path, including with null.
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == fileChooserRequestCode && (uploadMessage != null || filePathCallback != null)) {
            // Computed for the single-URI callback; null unless the result is OK and the intent is
            // present.
            Uri result = intent != null && resultCode == RESULT_OK ? intent.getData() : null;
            // When both callbacks are set, filePathCallback takes precedence and uploadMessage is
            // not answered.
            if (filePathCallback != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
                return;
            }
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        data.get().addActivity(this);
        webView = (WebView) findViewById(R.id.web);
        progressBar= (ProgressBar) findViewById(R.id.myProgressBar);
        webView.getSettings().setJavaScriptEnabled(true);//开启javascript，这样网页才会完整显示
        webView.getSettings().setDomStorageEnabled(true);//开启DOM存储


        Intent intent = getIntent();
        // An empty "url" extra selects the default page; any other value is loaded as given.
        if (intent.getStringExtra("url").equals("")){
            webView.loadUrl("http://m.weather.com.cn");//加载要显示的网页的网址
        }else {
            webView.loadUrl(intent.getStringExtra("url"));//加载要显示的网页的网址
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            //true是在当前页面加载（可后退），false交给系统加载，不可后退
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded into this same WebView instead of being handed to another
                // app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            //获得网页的加载进度在newProgress里（0-100）
            public void onProgressChanged(WebView view, int newProgress) {
                //当加载进度大于等于90时，隐藏加载进度
                if (newProgress >= 90)
                    progressBar.setVisibility(View.INVISIBLE);
                else {
                    if (View.GONE == progressBar.getVisibility())
                        progressBar.setVisibility(View.INVISIBLE);
                    // Below 90 the bar tracks the load; for example, newProgress 45 sets the
                    // progress to 45, and 90 or above hides the bar.
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView once the activity is torn down.
        webView.destroy();
    }
}
