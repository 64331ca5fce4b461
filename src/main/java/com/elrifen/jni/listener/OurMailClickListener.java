package com.elrifen.jni.listener;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.elrifen.home.ui.me.AboutActivity;

/**
 * Opens a mail app addressed to the mail address shown in the clicked text.
 */
public final class OurMailClickListener implements View.OnClickListener {
    public final AboutActivity activity;

    public OurMailClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + ((TextView) view).getText()));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}
