/*
 * Runnable carrying an error message. If the session's listener is set, it casts it to
 * UpdateProgressDialog, dismisses it, and passes the session's lock and the message to the dialog
 * listener's onNotify.
 */
package com.elrifen.jni.oad;

import com.elrifen.jni.kdslock.UpdateProgressDialog;

public final class ShowErrorTask implements Runnable {
    public final OadSession owner;
    public final String message;

    public ShowErrorTask(OadSession session, String msg) {
        this.owner = session;
        this.message = msg;
    }

    @Override
    public final void run() {
        if (owner.listener != null) {
            UpdateProgressDialog dialog = (UpdateProgressDialog) owner.listener;
            dialog.dismiss();
            if (dialog.listener != null) {
                dialog.listener.onNotify(owner.lock, message);
            }
        }
    }
}
