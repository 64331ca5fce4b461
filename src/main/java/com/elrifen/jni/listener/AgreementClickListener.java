package com.elrifen.jni.listener;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.R;
import com.elrifen.home.ui.WebViewActivity;
import com.elrifen.home.ui.me.AboutActivity;
import com.elrifen.jni.state.AgreementSettings;
import com.elrifen.jni.util.AppUtils;

/**
 * Opens the page at AgreementSettings.agreementUrl in the in-app web view.
 */
public final class AgreementClickListener implements View.OnClickListener {
    public final AboutActivity activity;

    public AgreementClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("Title", AppUtils.getString(R.string.about_agreement));
        intent.putExtra("URL", AgreementSettings.agreementUrl);
        activity.startActivity(intent);
    }
}
