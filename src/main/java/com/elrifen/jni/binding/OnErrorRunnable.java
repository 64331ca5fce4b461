/*
 * Runnable that, when run, calls onConnectStart on the transceiver fragment that
 * APConnectionActivity returns for the owner. If no fragment is returned, it does nothing.
 */
package com.elrifen.jni.binding;

import com.elrifen.home.model.AlfredError;
import com.elrifen.home.ui.add.APConnectionActivity;
import com.elrifen.home.ui.add.BaseAPTransceiverFragment;

/**
 * 通知收发Fragment连接开始的 Runnable
 */
public final class OnErrorRunnable implements Runnable {
    public final APConnectionActivity owner;

    @SuppressWarnings("unused")
    public OnErrorRunnable(APConnectionActivity owner, AlfredError error) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        BaseAPTransceiverFragment fragment = APConnectionActivity.getTransceiverFragment(owner);
        if (fragment != null) {
            fragment.onConnectStart();
        }
    }
}
