package com.elrifen.jni.ble;

/**
 * Receives the values a GATT link gets (notifications and reads) and its failed transfers.
 */
public interface TransceiverListener {
    void onReceive(String uuid, byte[] bytes);

    void onSendFail(int type, String uuid);
}
