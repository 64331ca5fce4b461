/*
 * Receives key schedules read from the lock and stores them on the lock model. On success it logs
 * them and goes on to syncLockKeys. On failure it reports a sync error and drops the Bluetooth
 * connection.
 */
package com.elrifen.jni.kdslock;

import static com.elrifen.jni.util.AppUtils.getString;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.KdsLockKey;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.common.ByteUtils;

public final class LocalKeySchedulesCallback implements Converter {
    public final LockKeysActivity presenter;

    public LocalKeySchedulesCallback(LockKeysActivity presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onSucc(Object data) {
        KdsLockKey[] schedules = (KdsLockKey[]) data;
        presenter.lock.setLocalKeySchedules(schedules);
        // The schedules are printed by reading them back from the lock model, using the lock's own
        // time zone.
        presenter.printFormattedChunked("# localKeySchedules: %s", ByteUtils.printSchedules(presenter.lock.getLocalKeySchedules(), presenter.lock.getExt().getTimeZone()));
        LockKeysActivity.syncLockKeys(presenter);
    }

    @Override
    public final void onFail(Object data) {
        AlfredError reason = (AlfredError) data;
        // The reason object is not shown to the user; the message is always the generic key-sync
        // error string.
        LockKeysActivity.reportError(presenter, getString(R.string.lock_keys_sync_err));
        // bleDisconnected runs after the error is reported, so a failed read leaves no open link.
        presenter.lock.bleDisconnected();
    }
}
