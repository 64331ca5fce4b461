/*
 * Callback that dismisses the delete-account page's loading indicator and finishes that page; its
 * argument is ignored.
 */
package com.elrifen.home.ui.auth;

import com.elrifen.jni.async.ParamRunnable;

public final class DeleteAccountFinisher extends ParamRunnable {
    public final DeleteAccountActivity owner;

    public DeleteAccountFinisher(DeleteAccountActivity activity) {
        owner = activity;
    }

    @Override
    public final void execute(Object obj) {
        owner.loading.dismiss();
        owner.finish();
    }
}
