/*
 * Declares a lock link contract: a reachability check by MAC and disconnect, plus a listener for
 * disconnect, connect-failure, pairing-check and status-change events.
 */
package com.elrifen.home.business.smartlock;

import com.elrifen.home.model.AlfredError;
import com.elrifen.autounlock.LockInfo;

public interface LockConnection {

    boolean isLockReachable(String mac);

    void disconnect();

    interface LockConnectionListener {
        void onDisconnected(LockInfo device);

        void onConnectFailed(LockInfo device, AlfredError error);

        void onPairingCheck(LockInfo lockInfo);

        void onStatusChanged(LockInfo data);
    }

}
