package com.elrifen.jni.compat2;

import com.elrifen.jni.binding.SocketSendChannel;

/**
 * One runnable for several deferred calls; kind selects what runs on target.
 */
public final class DispatchTask implements Runnable {
    public final Object target;
    public final int kind;

    public DispatchTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 5:
                // Socket write loop.
                ((SocketSendChannel) target).runWriteLoop();
                break;
            default:
                break;
        }
    }
}
