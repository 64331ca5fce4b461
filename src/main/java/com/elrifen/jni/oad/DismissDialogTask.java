/*
 * Runnable that, when the session's listener is set, casts it to UpdateProgressDialog, dismisses
 * it, then passes the session's lock to the dialog listener's onConfirmed.
 */
package com.elrifen.jni.oad;

import com.elrifen.jni.kdslock.UpdateProgressDialog;

public final class DismissDialogTask implements Runnable {
    public final OadSession owner;

    public DismissDialogTask(OadSession session) {
        this.owner = session;
    }

    @Override
    public final void run() {
        if (owner.listener != null) {
            UpdateProgressDialog dialog = (UpdateProgressDialog) owner.listener;
            dialog.dismiss();
            if (dialog.listener != null) {
                dialog.listener.onConfirmed(owner.lock);
            }
        }
    }
}
