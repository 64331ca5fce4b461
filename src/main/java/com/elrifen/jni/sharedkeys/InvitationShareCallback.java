/*
 * Handles the reply to the invitation share request; either way the loading indicator is dismissed
 * first. A failure shows the server message in a snackbar. A success stores the returned key and
 * offers its URL as plain text through an app chooser, or shows a failure dialog when no chooser
 * can be started.
 */
package com.elrifen.jni.sharedkeys;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import com.elrifen.home.R;
import com.elrifen.home.model.SharedKey;
import com.elrifen.home.ui.sharedkey.InvitationCreateActivity;
import com.elrifen.jni.dialog.NotifyDialog;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SnackbarUtils;

import java.util.ArrayList;
import java.util.List;

public final class InvitationShareCallback extends ResponseHandler<SharedKey> {

    public final InvitationCreateActivity activity;

    public InvitationShareCallback(InvitationCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFail(HttpFailure failure) {
        activity.loading.dismiss();
        SnackbarUtils.showMessage(activity.rootView, failure.message, -1);
    }

    @Override
    public void onSucc(SharedKey key) {
        activity.loading.dismiss();
        activity.sharedKey = key;
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TITLE", AppUtils.getString(R.string.shared_key_invitation));
        shareIntent.putExtra("android.intent.extra.TEXT",
                AppUtils.getString(R.string.shared_key_url_tmpl, key.getUrl()));
        // These are the apps able to take the plain-text share; when none are found the chooser
        // stays null and the failure dialog is shown.
        List<ResolveInfo> targets = activity.getPackageManager().queryIntentActivities(shareIntent, 0);
        Intent chooser;
        if (targets.isEmpty()) {
            chooser = null;
        } else {
            // one plain-text send intent per app able to handle the share
            ArrayList<Intent> initialIntents = new ArrayList<>();
            for (ResolveInfo info : targets) {
                Intent target = new Intent("android.intent.action.SEND");
                target.setType("text/plain");
                target.setPackage(info.activityInfo.packageName.toLowerCase());
                initialIntents.add(target);
            }
            // The PICK_ACTIVITY intent carries the full share intent as EXTRA_INTENT and the
            // per-app intents as EXTRA_INITIAL_INTENTS, the latter as a Parcelable array.
            chooser = new Intent();
            chooser.setAction("android.intent.action.PICK_ACTIVITY");
            chooser.putExtra("android.intent.extra.TITLE", AppUtils.getString(R.string.shared_key_invitation));
            chooser.putExtra("android.intent.extra.INTENT", shareIntent);
            chooser.putExtra("android.intent.extra.INITIAL_INTENTS", initialIntents.toArray(new Parcelable[0]));
        }
        // resolveActivity guards the start, because startActivityForResult throws when no activity
        // matches; the result comes back to the activity under request code 10006.
        if (chooser != null && chooser.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(chooser, 10006);
        } else {
            // The message goes through error, inherited from ResponseHandler.
            error("# Create intent for sharing bluetooth key failed!");
            new NotifyDialog(activity, AppUtils.getString(R.string.shared_key_invitation_failed)).show();
        }
    }
}
