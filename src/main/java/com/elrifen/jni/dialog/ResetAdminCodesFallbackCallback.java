/*
 * Result handler for the direct path of ResetAdminCodesDialog, used when the lock is not reachable
 * over Wi-Fi. Success casts the result to a byte array and runs resetAdminCodes; failure casts the
 * error to AlfredError and posts resultCallback.
 */
package com.elrifen.jni.dialog;

import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;

public final class ResetAdminCodesFallbackCallback implements Converter {
    public final ResetAdminCodesDialog dialog;

    public ResetAdminCodesFallbackCallback(ResetAdminCodesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSucc(Object result) {
        byte[] payload = (byte[]) result;
        ResetAdminCodesDialog.resetAdminCodes(dialog);
    }

    @Override
    public void onFail(Object error) {
        dialog.resultCallback.argument = (AlfredError) error;
        dialog.handler.post(dialog.resultCallback);
    }
}
