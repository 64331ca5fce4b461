/*
 * Runnable carrying a title and an error. When run, it looks up the owner's transceiver fragment
 * through APConnectionActivity and passes both to onConnectFailed. If the lookup returns null, it
 * does nothing.
 */
package com.elrifen.jni.binding;

import com.elrifen.home.model.AlfredError;
import com.elrifen.home.ui.add.APConnectionActivity;
import com.elrifen.home.ui.add.BaseAPTransceiverFragment;

/**
 * 通知收发Fragment连接失败的 Runnable
 */
public final class OnErrorDetailRunnable implements Runnable {
    public final APConnectionActivity owner;
    public final String title;
    public final AlfredError error;

    @SuppressWarnings("unused")
    public OnErrorDetailRunnable(APConnectionActivity owner, int status, String title, AlfredError error) {
        this.owner = owner;
        this.title = title;
        this.error = error;
    }

    @Override
    public final void run() {
        BaseAPTransceiverFragment fragment = APConnectionActivity.getTransceiverFragment(owner);
        if (fragment != null) {
            fragment.onConnectFailed(title, error);
        }
    }
}
