/*
 * Handles the server's key-ownership reply on the lock keys screen. On success it replaces the
 * activity's owner list, refreshes the adapter and logs the lock's channel and status. It then
 * picks one follow-up step by lock state, and the first matching check returns: a Wi-Fi lock or a
 * Wi-Fi-reachable lock posts a device check event, and a Bluetooth-connected non-ML2 lock that
 * needs a full sync queues the key check task. On failure it empties the list and shows the
 * server's message.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.model.DeviceType;
import com.elrifen.home.model.KeyOwnership;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import org.greenrobot.eventbus.EventBus;
import com.elrifen.jni.util.SnackbarUtils;
import com.elrifen.jni.event.DeviceCheckEvent;

public final class KeyOwnershipHandler extends ResponseHandler<KeyOwnership> {
    public final LockKeysActivity activity;

    public KeyOwnershipHandler(LockKeysActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSucc(KeyOwnership ownership) {

        // Clearing and refilling keeps the same owner list object, so any holder of a reference to
        // it sees the new owners.
        activity.keyOwnership.getOwners().clear();
        activity.keyOwnership.getOwners().addAll(ownership.getOwners());
        activity.adapter.keys = activity.keys;
        activity.adapter.notifyDataSetChanged();

        trace("# lock is on %s channel, \"%s\"",
                activity.lock.printChannel(),
                activity.lock.printStatus());

        if (activity.lock.getType() == DeviceType.WIFI_LOCK) {
            trace("# Checking Wi-Fi lock keys ...");
            EventBus.getDefault().post(new DeviceCheckEvent(activity.lock.getDeviceID(),
                    activity.lock.getType()));

            return;
        }

        if (activity.lock.isWifiAccessable()) {
            trace("# Try to refresh lock data ...");
            EventBus.getDefault().post(new DeviceCheckEvent(activity.lock.getDeviceID(),
                    activity.lock.getType()));

            return;
        }

        // Reached only when neither Wi-Fi branch above returned.
        if (!activity.lock.isDeviceML2()
                && activity.lock.isBleConnected()
                && activity.needsFullSync()) {
            trace("# lock is connected, try to sync keys data ...");
            activity.printLongChunked("# Lock keys checking start ...");
            activity.addUiTask(activity.checkKeysTask);
            return;
        }

        // Reached only when no device check was posted and no key sync was queued.
        activity.loading.dismiss();
    }

    @Override
    public final void onFail(HttpFailure httpFailure) {

        // A null key list leaves the adapter nothing to show, and the options menu is invalidated
        // so it is rebuilt from this cleared state.
        activity.adapter.keys = null;
        activity.adapter.notifyDataSetChanged();
        activity.invalidateOptionsMenu();
        activity.loading.dismiss();
        SnackbarUtils.showMessage(activity.contentView,
                httpFailure.message,
                -1);
    }
}
