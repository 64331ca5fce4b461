/*
 * Result handler for the Wi-Fi path of ResetAdminCodesDialog: success runs the shared
 * resetAdminCodes step, and an error is stored on resultCallback, which is then posted to the
 * dialog's main-thread handler.
 */
package com.elrifen.jni.dialog;

import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.callback.BaseCallback;

public final class ResetAdminCodesCallback extends BaseCallback {
    public final ResetAdminCodesDialog dialog;

    public ResetAdminCodesCallback(ResetAdminCodesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess() {
        ResetAdminCodesDialog.resetAdminCodes(dialog);
    }

    @Override
    public void onError(AlfredError error) {
        dialog.resultCallback.argument = error;
        dialog.handler.post(dialog.resultCallback);
    }
}
