/*
 * Handles the raw key bytes read from the lock. It parses them into presenter.newKeys and then
 * decides how to go on. If the lock model has no local key schedules yet, it posts
 * checkSchedulesTask to fetch them. Otherwise it goes straight to syncLockKeys, the same step
 * LocalKeySchedulesCallback reaches after storing schedules. A failure reports the key-sync error
 * and disconnects Bluetooth.
 */
package com.elrifen.jni.kdslock;

import static com.elrifen.jni.util.AppUtils.bytesToBinary;
import static com.elrifen.jni.util.AppUtils.getString;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.KdsLockKey;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.common.ByteUtils;
import com.elrifen.jni.util.AppUtils;

public final class LocalKeysSyncCallback implements Converter {
    public final LockKeysActivity presenter;

    public LocalKeysSyncCallback(LockKeysActivity presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onSucc(Object data) {
        byte[] datas = (byte[]) data;
        // The raw bytes are kept on the presenter, and keysFromBytes parses that stored copy
        // rather than the local variable.
        presenter.localKeyBytes = datas;
        presenter.printFormattedChunked("# localKeyBytes: %s", bytesToBinary(datas));
        // newKeys is cleared before the refill, so a repeated sync replaces the list instead of
        // appending duplicate keys.
        presenter.newKeys.clear();
        presenter.newKeys.addAll(ByteUtils.keysFromBytes(presenter.getKeyType(), presenter.localKeyBytes));
        final String keys = AppUtils.listToString(presenter.newKeys);
        presenter.printFormattedChunked("# local key list: %s", keys);

        KdsLockKey[] schedules = presenter.lock.getLocalKeySchedules();
        // A null check alone picks the path: an empty array counts as "already loaded" and skips
        // the schedule fetch.
        if (schedules == null) {
            presenter.printLongChunked("# Local key schedules data is null, try to sync from lock ...");
            BaseTaskActivity.post(presenter.checkSchedulesTask);
        } else {
            presenter.printLongChunked("# Local key schedules data is not null, skip checking!");
            LockKeysActivity.syncLockKeys(presenter);
        }
    }

    @Override
    public final void onFail(Object data) {
        AlfredError error = (AlfredError) data;
        LockKeysActivity.reportError(presenter, getString(R.string.lock_keys_sync_err));
        presenter.lock.bleDisconnected();
    }
}
