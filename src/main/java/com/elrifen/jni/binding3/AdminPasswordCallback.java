/*
 * Receives the reply to the bind request that BindingScanFragment's bindRunnable sends; both
 * outcomes dismiss the waiting dialog and advance the UI, so a failed request does not stall the
 * flow.
 */
package com.elrifen.jni.binding3;

import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.async.Converter;

public final class AdminPasswordCallback implements Converter<byte[], AlfredError> {
    public final BindingScanFragment owner;

    public AdminPasswordCallback(BindingScanFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onFail(AlfredError error) {
        owner.logChunks("Try request bind with initial admin codes failed!");
        owner.waitingDialog.dismissDialog();
        owner.ui.advance();
    }

    @Override
    public final void onSucc(byte[] response) {
        owner.logChunks("We got password2");
        owner.waitingDialog.dismissDialog();
        // On success the reply is stored as password2 on the lock the UI currently names, and its
        // admin-codes flag is set.
        KdsLock lock = owner.deviceManager.getLock(owner.ui.getLockId());
        lock.getExt().setPassword2(response);
        lock.getExt().setAdminCodes(true);
        owner.ui.advance();
    }
}
