/*
 * First step of deleting a key over the network. Once the key's schedule is deleted, it logs that
 * and calls deleteLockCodeWifi for the same index, so the code goes only after its schedule. On
 * error it reports the formatted delete-failed message.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.callback.BaseCallback;
import com.elrifen.jni.util.AppUtils;

public final class LockKeyDeleteCallback extends BaseCallback {
    public final LockKeysActivity presenter;
    public final int index;

    public LockKeyDeleteCallback(LockKeysActivity presenter, int index, int i) {
        this.presenter = presenter;
        this.index = index;
    }

    @Override
    public final void onSuccess() {
        presenter.printFormattedChunked("# Delete %s schedule successfully", presenter.describeIndex(index));
        presenter.deleteLockCodeWifi(index);
    }

    @Override
    public final void onError(AlfredError error) {
        LockKeysActivity.reportError(presenter, AppUtils.getString(R.string.lock_key_delete_failed_tmpl, presenter.describeIndex(index)));
    }
}
