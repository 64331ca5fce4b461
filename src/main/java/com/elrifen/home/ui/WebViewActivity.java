/*
 * Shows a web page named in the intent inside a WebView under a toolbar. initViews reads the Title
 * and URL extras, builds the WebView with JavaScript on, installs it and loads the URL. Back and
 * the toolbar's up button both step back through page history before they close the activity.
 */
package com.elrifen.home.ui;

import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;
import com.elrifen.jni.async.BaseActivity;
import com.elrifen.jni.web.WebViewActivityChromeClient;
import com.elrifen.jni.web.WebViewActivityClient;

public class WebViewActivity extends BaseActivity {
    public final static int DEFAULT_FLAG = 0;

    public TextView titleView;
    public WebView webView;
    public ProgressBar progressBar;

    public String title;

    @Override public final void initViews() {
        // Title is optional; the toolbar keeps its layout text when the extra is missing or empty.
        title = getIntent().getStringExtra("Title");
        final String url = getIntent().getStringExtra("URL");
        // A missing or empty URL aborts startup with an exception before any layout is set.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("Missing input argument URL!");
        }

        setContentView(R.layout.activity_web_view);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        titleView = findViewById(R.id.toolbar_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        progressBar = findViewById(R.id.webview_progressBar);

        final FrameLayout frameLayout = findViewById(R.id.webview_framelyt);
        // Built from the application context rather than the activity; the two clients receive
        // this activity instead.
        webView = new WebView(getApplicationContext());
        webView.setWebViewClient(new WebViewActivityClient(this));
        webView.setWebChromeClient(new WebViewActivityChromeClient(this));
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        // Index 0 puts the WebView first in the frame, so any children already in that layout draw
        // above it.
        frameLayout.addView(webView, DEFAULT_FLAG);
        webView.loadUrl(url);
    }

    @Override public final void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override public final boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Up mirrors onBackPressed and returns true so the default up handling does not run.
        if (id == android.R.id.home) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
