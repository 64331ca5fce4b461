/*
 * Reports the outcome of deleting the key at an index. Success logs the described key and posts a
 * DeviceCheckEvent with the lock's device id and type on the default EventBus. Failure passes a
 * delete-failed message to LockKeysActivity.reportError; the message is formatted with the same
 * key description.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredError;
import org.greenrobot.eventbus.EventBus;
import com.elrifen.jni.callback.BaseCallback;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.event.DeviceCheckEvent;

public final class KeyDeleteEventCallback extends BaseCallback {
    public final LockKeysActivity presenter;
    public final int index;

    public KeyDeleteEventCallback(LockKeysActivity presenter, int index) {
        this.presenter = presenter;
        this.index = index;
    }

    @Override
    public final void onSuccess() {
        presenter.printFormattedChunked("# Delete %s successfully", presenter.describeIndex(index));
        EventBus.getDefault().post(new DeviceCheckEvent(presenter.lock.getDeviceID(), presenter.lock.getType()));
    }

    @Override
    public final void onError(AlfredError error) {
        LockKeysActivity.reportError(presenter, AppUtils.getString(R.string.lock_key_delete_failed_tmpl, presenter.describeIndex(index)));
    }

}
