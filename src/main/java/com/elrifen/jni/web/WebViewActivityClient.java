package com.elrifen.jni.web;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrifen.home.ui.WebViewActivity;

/**
 * Keeps navigation inside the activity's WebView and shows its progress bar while a page loads.
 */
public final class WebViewActivityClient extends WebViewClient {
    public final WebViewActivity activity;

    public WebViewActivityClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.progressBar.setVisibility(View.GONE);
    }
}
