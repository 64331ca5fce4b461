/*
 * Process-wide receiver for the gateway's UDP replies. Reassembled messages reach
 * ReceiveCallback.onReceive, which logs the raw bytes and decrypts them with Blowfish in ECB mode
 * with PKCS5 padding, using the key from JNIUtils.getCryptoKey. It then decodes the result as
 * UTF-8 and hands the text to listener cast to RequestResultActivity.
 */
package com.elrifen.jni.binding;

import android.text.TextUtils;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.ui.add.RequestResultActivity;
import com.elrifen.jni.JNIUtils;
import com.elrifen.jni.util.AppUtils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 网关UDP会话管理
 */
public final class UdpSessionManager extends BaseTaskObject {
    public static volatile UdpSessionManager instance;

    /**
     * The method is synchronized, so the single instance is created lazily on first call.
     */
    public static synchronized UdpSessionManager getInstance() {
        if (instance == null) {
            synchronized (UdpSessionManager.class) {
                if (instance == null) {
                    instance = new UdpSessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Nothing here sets it; it is assigned from outside.
     */
    public DatagramTask transport;
    public ResultListener listener;

    /**
     * UDP数据接收回调
     */
    public final class ReceiveCallback implements PacketReceiver {
        @Override
        public final void onReceive(byte[] data) {
            try {
                trace("========== UDP onReceive start ==========");
                trace(AppUtils.bytesToHex(data));
                trace("--------------------------------------------------");

                // 密钥和密码
                SecretKeySpec spec = new SecretKeySpec(JNIUtils.getCryptoKey(), "Blowfish");
                // 获得加解密对象
                Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
                // A new Cipher is built and initialised for every message, so no cipher state
                // carries between messages.
                cipher.init(Cipher.DECRYPT_MODE, spec);
                // 数据解密
                byte[] decrypted = cipher.doFinal(data);
                trace(AppUtils.bytesToHex(decrypted));
                trace("--------------------------------------------------");

                String response = new String(decrypted, StandardCharsets.UTF_8);
                trace(TextUtils.isEmpty(response) ? "N/A" : response);
                trace("========== UDP onReceive end ==========");

                // With no listener, the message is still decrypted and logged but then discarded.
                if (listener != null) {
                    RequestResultActivity activity = (RequestResultActivity) listener;
                    activity.onUDPRecive2(response);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The single callback instance passed to transports.
     */
    public final ReceiveCallback receiveCallback = new ReceiveCallback();
}
