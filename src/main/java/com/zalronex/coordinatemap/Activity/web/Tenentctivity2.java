/*
 * Opens one fixed web page in the com.tencent.smtt.sdk WebView, with JavaScript and DOM storage
 * turned on first.
 */
package com.zalronex.coordinatemap.Activity.web;

import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.zalronex.coordinatemap.R;
import com.tencent.smtt.sdk.WebView;

public class Tenentctivity2 extends AppCompatActivity {
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_x5);
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        webView = (WebView) findViewById(R.id.web);
        // Both settings are applied before loadUrl, so the first page load runs with them.
        webView.getSettings().setJavaScriptEnabled(true);//开启javascript，这样网页才会完整显示
        webView.getSettings().setDomStorageEnabled(true);//开启DOM存储

        webView.loadUrl("https://manual.example/default.html");//加载要显示的网页
    }
}
