/*
 * Holds the plain text and encrypted binary socket channels for the AP pairing flow and routes
 * their events to one listener. The shared SocketListener base advances the flow when the socket
 * connects during its socket-connect step, and schedules a retry when connecting fails during that
 * step. The plain listener Base64-decodes received text and the secure listener decrypts received
 * bytes with Blowfish. Both hand the UTF-8 result to the listener's onSocketConnectRecive2. On
 * disconnect each notifies the flow and nulls its own channel field, which isConnected then treats
 * as absent.
 */
package com.elrifen.jni.binding;

import android.text.TextUtils;
import android.util.Base64;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.ui.add.ApConnectFlow;
import com.elrifen.home.ui.add.RequestResultActivity;
import com.elrifen.jni.JNIUtils;
import com.elrifen.jni.util.AppUtils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// Socket连接处理器，负责处理Socket接收的数据及断线通知
public final class SocketManager extends BaseTaskObject {
    public static volatile SocketManager instance = null;
    public SocketEventListener listener;

    // 加密Socket连接，只能发送字节数组数据
    public ResultCallbacks<byte[]> binarySocket;
    // 明文Socket连接，只能发送字符数据
    public ResultCallbacks<String> textSocket;

    public final boolean isConnected() {
        // True when either channel exists and reports connected; both null gives false.
        return (textSocket != null && ((SocketSendChannel) textSocket).isSocketConnected()) ||
                (binarySocket != null && ((SocketSendChannel) binarySocket).isSocketConnected());
    }

    /**
     * An inner class, so its listeners read the manager's current listener field at each event.
     */
    public abstract class SocketListener<T> implements ResultCallbacks.Listener<T> {
        @Override
        public final void onReady() {
            trace("========== socket onConnected ==========");
            // 处于Socket连接步骤时进入下一步
            if (listener != null && ((ApConnectFlow) listener).step == ((ApConnectFlow) listener).socketConnectStep) {
                ((ApConnectFlow) listener).runNextStep();
            }
        }

        @Override
        public final void onConnectFail() {
            warn("========== socket onConnectFail ==========");
            // 处于Socket连接步骤时延时重试
            if (listener != null && ((ApConnectFlow) listener).step == ((ApConnectFlow) listener).socketConnectStep) {
                ((ApConnectFlow) listener).retryCount++;
                ((ApConnectFlow) listener).retryStepDelayed(1000);
            }
        }
    }

    public final class PlainSocketListener extends SocketListener<String> {
        @Override
        public final void onResult(String result) {
            try {
                // 接收到Socket上报的Base64数据时触发这里的回调
                trace("========== plain socket onReceive start ==========");
                trace(TextUtils.isEmpty(result) ? "N/A" : result);
                trace("--------------------------------------------------");
                // Input is Base64 without line wraps, decoded to UTF-8 text. A null or malformed
                // result throws here and is swallowed, so nothing is delivered.
                result = new String(Base64.decode(result.getBytes(), Base64.NO_WRAP), StandardCharsets.UTF_8);
                trace(TextUtils.isEmpty(result) ? "N/A" : result);
                trace("========== plain socket onReceive end ==========");

                if (listener != null) {
                    ((RequestResultActivity) listener).onSocketConnectRecive2(result);
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public final void onFailure() {
            warn("========== socket onDisconnected ==========");
            try {
                if (listener != null) {
                    ((ApConnectFlow) listener).onSocketDisconnected();
                }
            } catch (Exception ex) {
            }

            // The channel reference is dropped only after the flow has been notified.
            textSocket = null;
        }
    }

    public final class SecureSocketListener extends SocketListener<byte[]> {
        @Override
        public final void onResult(byte[] result) {
            byte[] buffer;
            String resultText;
            try {
                trace("========== security socket onReceive start ==========");
                trace(AppUtils.bytesToHex(result));
                trace("--------------------------------------------------");
                Cipher cipher;
                // The key bytes come from JNIUtils.getCryptoKey. ECB with PKCS5 padding means the
                // received length must be a multiple of the 8-byte Blowfish block, or doFinal
                // throws and the message is silently dropped.
                SecretKeySpec key = new SecretKeySpec(JNIUtils.getCryptoKey(), "Blowfish");
                cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key);
                buffer = cipher.doFinal(result);
                trace(AppUtils.bytesToHex(buffer));
                trace("--------------------------------------------------");
                resultText = new String(buffer, StandardCharsets.UTF_8);
                trace(TextUtils.isEmpty(resultText) ? "N/A" : resultText);
                trace("========== security socket onReceive end ==========");

                if (listener != null) {
                    ((RequestResultActivity) listener).onSocketConnectRecive2(resultText);
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public final void onFailure() {
            warn("========== socket onDisconnected ==========");
            try {
                if (listener != null) {
                    ((ApConnectFlow) listener).onSocketDisconnected();
                }
            } catch (Exception ex) {
            }

            // Same order as the plain listener: notify the flow, then drop the binary channel.
            binarySocket = null;
        }
    }
}
