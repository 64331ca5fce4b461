/*
 * Notification handler for the lock's bind reply. It copies 16 bytes from offset 4 of the frame
 * and decrypts them with a 16-byte key built from the connector's keyPrefix. Plaintext bytes 1 to
 * 4 are stored as the connector's keySuffix, and that suffix goes to the Converter. A missing
 * keyPrefix or a null decrypt result both end in RESPONSE_ILLEGAL_FORMAT.
 */
package com.elrifen.home.business.smartlock;

import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;
import com.elrifen.autounlock.SessionKeyAuthenticator;
import com.elrifen.jni.common.ByteUtils;
import com.elrifen.jni.util.AppUtils;

public final class BindResponseCallback extends SmartLockBase.NotifyCallback {
    public final LockController controller;
    public final Converter callback;

    public BindResponseCallback(LockController controller, Converter callback) {
        controller.super();
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public final void onError(AlfredError error) {
        if (this.callback != null) {
            this.callback.onFail(error);
        }
    }

    @Override
    public final void onData(byte[] data) {
        // success becomes true only when a keyPrefix exists and decryption returns data.
        boolean success = false;
        byte[] taken = new byte[16];
        System.arraycopy(data, 0x04, taken, 0, taken.length);
        SessionKeyAuthenticator connector = this.controller.connector;
        if (connector.keyPrefix != null) {
            // key is the stored secret padded with zeros to 16 bytes
            byte[] key = new byte[16];
            for (int i = 0; i < 16; i++) {
                key[i] = 0;
            }
            byte[] secret = connector.keyPrefix;
            // Shorter prefixes leave the key's tail at zero: a 6-byte prefix fills key[0..5] and
            // keeps key[6..15] at 0. A prefix longer than 16 bytes makes arraycopy throw.
            System.arraycopy(secret, 0, key, 0, secret.length);
            byte[] decrypted = ByteUtils.decrypt(taken, key);
            if (decrypted != null) {
                // A new array replaces the connector's previous keySuffix. The decrypted data must
                // hold at least 5 bytes for this copy to succeed.
                connector.keySuffix = new byte[4];
                System.arraycopy(decrypted, 1, connector.keySuffix, 0, 4);
                AppUtils.bytesToHex(connector.keySuffix);
                success = true;
            }
        }
        if (success) {
            if (this.callback != null) {
                // The Converter receives the connector's own array, so any change the receiver
                // makes is seen by the connector.
                this.callback.onSucc(this.controller.connector.keySuffix);
            }
        } else {
            if (this.callback != null) {
                this.callback.onFail(AlfredError.RESPONSE_ILLEGAL_FORMAT);
            }
        }
    }
}
