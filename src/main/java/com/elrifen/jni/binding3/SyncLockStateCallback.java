/*
 * Last link of the bind request chain. Once the server confirms the bind, it drops the lock entry
 * stored under the old id, gives the lock the bean's did, re-adds it, and updates the UI's lock
 * id. If a BLE device is connected with a ready transceiver and the same MAC (case ignored), it
 * copies the bound lock's identity and passwords onto that device. It then rebuilds the
 * authenticator keys while keeping the earlier session token. Every success path, including both
 * skip cases, advances the PairingTask; a failure reports the HTTP message.
 */
package com.elrifen.jni.binding3;

import com.elrifen.home.business.smartlock.BleSmartLock;
import com.elrifen.home.business.smartlock.LockController;
import com.elrifen.home.model.KdsLockBean;
import com.elrifen.autounlock.LockInfo;
import com.elrifen.autounlock.SessionKeyAuthenticator;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.util.AppUtils;
import com.google.gson.JsonObject;

public final class SyncLockStateCallback extends ResponseHandler<JsonObject> {
    public final KdsLockBean bean;
    public final BindRequestCallback2 callback;

    public SyncLockStateCallback(BindRequestCallback2 callback, KdsLockBean bean) {
        this.callback = callback;
        this.bean = bean;
    }

    @Override
    public void onSucc(JsonObject user) {
        JsonObject json = (JsonObject) user;
        // bind done!
        callback.owner.deviceManager.removeLock(callback.owner.ui.getLockId());
        callback.owner.lock.setDid(bean.getDid());
        callback.owner.deviceManager.getDoorLocks().add(callback.owner.lock);
        callback.owner.ui.setLockId(callback.owner.lock.getDid());
        LockController lockManager = callback.owner.lockManager;
        LockInfo bleLock = callback.owner.lock.getBleLock();
        BleSmartLock smartLock = lockManager.lockManager;
        // A missing device or an unready transceiver means there is no live session to update. The
        // step still advances at the end.
        if (smartLock.device == null || !smartLock.transceiver.isReady()) {
            lockManager.error("Lock is not connected, skip!");
        } else if (smartLock.device.mac.equalsIgnoreCase(bleLock.mac)) {
            LockInfo current = smartLock.device;
            current.did = bleLock.did;
            current.deviceId = bleLock.deviceId;
            current.mac = bleLock.mac;
            current.platform = bleLock.platform;
            current.timeZone = bleLock.timeZone;
            current.systemId = bleLock.systemId;
            current.password1 = bleLock.password1;
            current.password2 = bleLock.password2;
            SessionKeyAuthenticator authenticator = lockManager.connector;
            // the session key must survive the reset
            byte[] sessionKey = authenticator.sessionToken;
            authenticator.clear();
            authenticator.setKeyPrefix(bleLock.password1);
            byte[] token = bleLock.password2;
            // A null or empty password2 leaves the suffix unset after clear, so only the password1
            // prefix applies.
            if (token != null && token.length > 0) {
                authenticator.setKeySuffix(token);
            }
            // For example, a 16-byte token is copied into a new 16-byte array. A null or empty one
            // is not restored.
            if (sessionKey != null && sessionKey.length != 0) {
                authenticator.sessionToken = new byte[sessionKey.length];
                System.arraycopy(sessionKey, 0, authenticator.sessionToken, 0, sessionKey.length);
                AppUtils.bytesToHex(authenticator.sessionToken);
            }
        } else {
            lockManager.error("MacAddress is missmatch, skip!");
        }
        callback.owner.nextStep();
    }

    @Override
    public void onFail(HttpFailure user) {
        HttpFailure failure = (HttpFailure) user;
        PairingTask.postError(callback.owner, failure.message);
    }
}
