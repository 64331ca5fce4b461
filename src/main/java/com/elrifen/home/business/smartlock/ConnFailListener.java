package com.elrifen.home.business.smartlock;

import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.bluetooth.ConnectCallback;

/**
 * Forwards connection failures and disconnects to the listener set by the most recent connect
 * call, with the device stored then; nothing happens when no listener was given.
 */
public final class ConnFailListener implements ConnectCallback {

    public final BleSmartLock bleSmartLock;

    public ConnFailListener(BleSmartLock bleSmartLock) {
        this.bleSmartLock = bleSmartLock;
    }

    @Override
    public final void onConnFail(AlfredError err) {
        bleSmartLock.trace("# onConnFail(%s)", err.toDescription());
        LockConnection.LockConnectionListener listener = bleSmartLock.connectListener;
        if (listener != null) listener.onConnectFailed(bleSmartLock.device, err);
    }

    @Override
    public final void onDisconnected() {
        bleSmartLock.trace("# onDisconnected()");
        LockConnection.LockConnectionListener listener = bleSmartLock.connectListener;
        if (listener != null) listener.onDisconnected(bleSmartLock.device);
    }
}
