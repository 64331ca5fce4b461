/*
 * Process-wide holder of an SshTask client whose callbacks drive the add-device flow. Connection
 * events cast listener to ApConnectFlow. A connect error while the flow is on its SSH step raises
 * the retry count and retries that step after 1000 ms, and a successful connect on that step moves
 * to the next step. Request results go to listener cast to RequestResultActivity. Every callback
 * skips the listener when it is null.
 */
package com.elrifen.jni.binding;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.ui.add.ApConnectFlow;
import com.elrifen.home.ui.add.RequestResultActivity;
import com.elrifen.jni.util.SshTask;

/**
 * SSH会话管理
 */
public final class SshSession extends BaseTaskObject {
    public static volatile SshSession instance;

    /**
     * The method is synchronized, so only one instance is ever created, on first call.
     */
    public static synchronized SshSession getInstance() {
        if (instance == null) {
            synchronized (SshSession.class) {
                if (instance == null) {
                    instance = new SshSession();
                }
            }
        }
        return instance;
    }

    public final SshTask sshClient = new SshTask(new SshTask.SshListener() {
        @Override
        public final void onConnectError(String message) {
            error("========== ssh onConnectFail ==========");

            // Any exception here, including a failed cast when listener is another type, is caught
            // and ignored.
            try {
                if (listener != null) {
                    ApConnectFlow activity = (ApConnectFlow) listener;
                    activity.showMessageFormat("onSSHConnectFail(%s)", message);
                    // 处于SSH连接步骤时延时重试
                    if (activity.step == activity.sshConnectStep) {
                        activity.sshRetryCount++;
                        activity.retryStepDelayed(1000);
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public final void onConnected() {
            trace("========== ssh onConnectSuccess ==========");

            try {
                if (listener != null) {
                    ApConnectFlow activity = (ApConnectFlow) listener;
                    activity.showMessage("onSSHConnectSuccess");
                    // A connect that arrives when the flow is not on the SSH step does not advance
                    // it.
                    if (activity.step == activity.sshConnectStep) {
                        activity.runNextStep();
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public final void onDisconnected() {
            warn("========== ssh onDisconnected ==========");
            // Unlike the connect callbacks, this one and the request callbacks have no try block,
            // so a failed cast propagates to the caller.
            if (listener != null) {
                ((ApConnectFlow) listener).onSshDisconnected();
            }
        }

        @Override
        public final void onRequestFail(String tag) {
            if (listener != null) {
                ((RequestResultActivity) listener).onSSHRequestFail2(tag);
            }
        }

        @Override
        public final void onRequestSuccess(String tag, String response) {
            if (listener != null) {
                ((RequestResultActivity) listener).onSSHRequestSuccess2(tag, response);
            }
        }
    });

    /**
     * Set by the caller. It must be an ApConnectFlow for connection events and a
     * RequestResultActivity for request events.
     */
    public SshCallback listener;

    /**
     * Reports whether the SshTask session is alive.
     */
    public final boolean isConnected() {
        return sshClient.isSessionAlive();
    }
}
