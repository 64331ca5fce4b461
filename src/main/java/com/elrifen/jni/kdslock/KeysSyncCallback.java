/*
 * Receives the result of a lock-key sync: on success it replaces the activity's new-key list and
 * runs the sync, and on failure it reports an error and marks the lock BLE-disconnected.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.util.AppUtils;

import java.util.List;

public final class KeysSyncCallback implements Converter {

    public final LockKeysActivity activity;

    public KeysSyncCallback(final LockKeysActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSucc(Object res) {
        final List keys = (List) res;
        // Cleared first so newKeys holds exactly the keys just received, not those plus an earlier
        // batch.
        activity.newKeys.clear();
        activity.newKeys.addAll(keys);
        LockKeysActivity.syncLockKeys(activity);
    }

    @Override
    public final void onFail(Object res) {
        AlfredError error = (AlfredError)res;
        LockKeysActivity.reportError(activity, AppUtils.getString(R.string.lock_keys_sync_err));
        activity.lock.bleDisconnected();
    }
}
