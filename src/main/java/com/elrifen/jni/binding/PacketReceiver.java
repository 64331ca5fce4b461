/*
 * Callback interface that takes received bytes through onReceive.
 */
package com.elrifen.jni.binding;

/**
 * 数据接收回调标记接口
 */
public interface PacketReceiver {
    void onReceive(byte[] data);
}
