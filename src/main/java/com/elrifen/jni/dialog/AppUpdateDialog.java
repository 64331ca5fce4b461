package com.elrifen.jni.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elrifen.home.R;
import com.elrifen.jni.util.AppUtils;

/**
 * App update prompt: shows the release notes at url and sends the user to the store page of the
 * app; priority 9 is a forced update that cannot be dismissed.
 */
public final class AppUpdateDialog extends UpdateDialog<String> {
    public AppUpdateDialog(Context context, String url, int priority) {
        super(context, null, url, priority);
    }

    @Override
    public String getTipText() {
        return AppUtils.getString(R.string.update_app_tips);
    }

    @Override
    public void onConfirm() {
        String pkg = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
        if (updateType != 9) dismiss();
    }

    @Override
    public void onCancel() {
    }
}
