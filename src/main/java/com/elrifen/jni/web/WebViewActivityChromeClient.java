package com.elrifen.jni.web;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.elrifen.home.ui.WebViewActivity;

/**
 * Mirrors the load progress on the activity's progress bar and, when no "Title" extra was given,
 * shows the page title in the toolbar.
 */
public final class WebViewActivityChromeClient extends WebChromeClient {
    public final WebViewActivity activity;

    public WebViewActivityChromeClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.progressBar.setProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (TextUtils.isEmpty(activity.title)) {
            activity.titleView.setText(title);
        }
    }
}
