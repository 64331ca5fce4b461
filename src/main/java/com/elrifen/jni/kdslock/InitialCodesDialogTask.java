/*
 * Main-thread task that opens the admin-code reset dialog for the did it is given, with the owning
 * fragment as the dialog's callback.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.jni.async.ParamRunnable;
import com.elrifen.jni.dialog.ResetAdminCodesDialog;

public final class InitialCodesDialogTask extends ParamRunnable<String> {
    public final BaseKdsLockFragment owner;

    public InitialCodesDialogTask(final BaseKdsLockFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void execute(final String param) {
        // A new dialog is made only when none exists or the last one has closed, so repeated calls
        // never stack dialogs.
        if (owner.dialog == null || !owner.dialog.isShowing()) {
            owner.dialog = new ResetAdminCodesDialog(owner.getActivity(), param, owner);
            owner.dialog.show();
        }
    }
}
