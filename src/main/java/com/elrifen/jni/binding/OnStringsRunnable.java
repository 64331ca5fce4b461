/*
 * Runnable holding two strings. When run, it forwards them as text and detail to onApReady on the
 * owner's transceiver fragment, found through APConnectionActivity, and skips the call when none
 * is found.
 */
package com.elrifen.jni.binding;

import com.elrifen.home.ui.add.APConnectionActivity;
import com.elrifen.home.ui.add.BaseAPTransceiverFragment;

/**
 * 通知收发Fragment AP就绪的 Runnable
 */
public final class OnStringsRunnable implements Runnable {
    public final APConnectionActivity owner;
    public final String text;
    public final String detail;

    public OnStringsRunnable(APConnectionActivity owner, int status, String text, String detail) {
        this.owner = owner;
        this.text = text;
        this.detail = detail;
    }

    @Override
    public final void run() {
        BaseAPTransceiverFragment fragment = APConnectionActivity.getTransceiverFragment(owner);
        if (fragment != null) {
            fragment.onApReady(text, detail);
        }
    }
}
