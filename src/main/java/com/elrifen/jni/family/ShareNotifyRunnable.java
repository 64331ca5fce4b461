/*
 * Runnable that redraws the share screen's member list and shows a message snackbar there,
 * reaching the activity through the owning ShareCallback.
 */
package com.elrifen.jni.family;

import com.elrifen.home.ui.family.ShareCallback;
import com.elrifen.jni.util.SnackbarUtils;

public final class ShareNotifyRunnable implements Runnable {
    public final ShareCallback owner;
    public final String message;

    public ShareNotifyRunnable(ShareCallback owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        this.owner.activity.adapter.notifyDataSetChanged();
        SnackbarUtils.showMessage(this.owner.activity.rootView, this.message, -1);
    }
}
