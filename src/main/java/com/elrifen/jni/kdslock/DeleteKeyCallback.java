/*
 * Handles the result of deleting one key from the lock. On failure it reports an error that names
 * keyIndex. On success it records the removed key as the only decreased key and posts the change
 * to the cloud, and RefreshCallback handles the reply.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.KdsLockKey;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.util.AppUtils;

public final class DeleteKeyCallback implements Converter {
    public DeleteKeyCallback(LockKeysActivity presenter, int keyIndex, int keyPosition) {
        this.presenter = presenter;
        this.keyIndex = keyIndex;
        this.keyPosition = keyPosition;
    }

    @Override
    public void onFail(Object result) {
        AlfredError error = (AlfredError)result;
        LockKeysActivity.reportError(presenter, AppUtils.getString(R.string.lock_key_delete_failed_tmpl, presenter.describeIndex(keyIndex)));
    }

    @Override
    public void onSucc(Object result) {
        byte[] data = (byte[])result;

        presenter.printFormattedChunked("# Delete %s successfully", presenter.describeIndex(keyIndex));
        // keyPosition indexes presenter.keys, so that list must not have shifted since the delete
        // started.
        KdsLockKey key = presenter.keys.get(keyPosition);

        presenter.printLongChunked("# Sync deleted key ...");
        if (presenter.lock.isDeviceML2()) {
            // Only ML2 locks also drop the key from newKeys; the log shows whether remove found
            // it.
            presenter.printFormattedBuffered("# localKeys remove %s %s!", key.printName(), presenter.newKeys.remove(key));
        }
        // Both lists are reset so that postKeys sends exactly this one deletion and no leftover
        // additions.
        presenter.increasedKeys.clear();
        presenter.decreasedKeys.clear();
        presenter.decreasedKeys.add(key);
        presenter.printFormattedChunked("# decreased keys: %s", AppUtils.listToString(presenter.decreasedKeys));
        presenter.printLongChunked("# Updating keys change to cloud ...");
        ApiHolder.deviceShareApi.postKeys(presenter.lockId, presenter.increasedKeys, presenter.decreasedKeys, new RefreshCallback(presenter));
    }

    public final int keyPosition;
    public final int keyIndex;
    public final LockKeysActivity presenter;
}
