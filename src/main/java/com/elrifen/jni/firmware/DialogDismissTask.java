/*
 * Runnable that, when run, closes the OTA task's progress dialog and passes the task's lock to the
 * dialog's confirm listener, if one is set.
 */
package com.elrifen.jni.firmware;

import com.elrifen.home.business.smartlock.cypress.OtaUpdateTask;
import com.elrifen.jni.kdslock.UpdateProgressDialog;

public final class DialogDismissTask implements Runnable {
    @Override
    public final void run() {
        if (owner.callback != null) {
            // Throws ClassCastException unless the callback is an UpdateProgressDialog.
            UpdateProgressDialog dialog = (UpdateProgressDialog) ((UpdateProgressDialog) owner.callback);
            dialog.dismiss();
            if (null != dialog.listener) {
                dialog.listener.onConfirmed(owner.lock);
            }
        }
    }

    public final OtaUpdateTask owner;

    public DialogDismissTask(OtaUpdateTask owner) {
        this.owner = owner;
    }
}
