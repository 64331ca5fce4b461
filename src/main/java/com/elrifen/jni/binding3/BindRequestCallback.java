/*
 * Receives the outcome of the admin-code bind request. On success it stores the returned bytes as
 * the lock's password2, closes the waiting dialog and advances the host. On failure it closes the
 * dialog, fills the fragment's message callback with a failure text and posts it.
 */
package com.elrifen.jni.binding3;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.ChunkedLogger;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.util.AppUtils;

public final class BindRequestCallback
        implements Converter {

    public final AdminCodeFragment fragment;

    public BindRequestCallback(AdminCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSucc(Object result) {
        byte[] psd2 = (byte[]) result;

        fragment.logFormatChunkSeq("We got password2 %s", "<redacted>");

        fragment.lock.getExt().setPassword2(psd2);

        fragment.waitingDialog.dismissDialog();

        fragment.ui.advance();
    }

    @Override
    public void onFail(Object e) {
        fragment.logChunkSeq("doRequestBind failed!");

        AlfredError error = (AlfredError) e;
        fragment.waitingDialog.dismissDialog();

        // BLE_REQUEST_FAILURE selects the check-failed text; every other error selects the generic
        // error text.
        fragment.messageCallback.params =
                AlfredError.BLE_REQUEST_FAILURE == error ?
                        new String[]{AppUtils.getString(R.string.binding_lock_check_admin_code_fail)} :
                        new String[]{AppUtils.getString(R.string.binding_lock_check_admin_code_error)};
        ChunkedLogger.runOnMain(fragment.messageCallback);
    }
}
