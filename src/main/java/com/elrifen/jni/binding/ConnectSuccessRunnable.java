/*
 * Runnable that, when run, looks up the owner's transceiver fragment through APConnectionActivity
 * and calls onConnectSuccess on it. If the lookup returns null, it skips the call.
 */
package com.elrifen.jni.binding;

import com.elrifen.home.ui.add.APConnectionActivity;
import com.elrifen.home.ui.add.BaseAPTransceiverFragment;

/**
 * 通知收发Fragment连接成功的 Runnable
 */
public final class ConnectSuccessRunnable implements Runnable {
    public final APConnectionActivity owner;

    public ConnectSuccessRunnable(APConnectionActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        BaseAPTransceiverFragment fragment = APConnectionActivity.getTransceiverFragment(owner);
        if (fragment != null) {
            fragment.onConnectSuccess();
        }
    }
}
