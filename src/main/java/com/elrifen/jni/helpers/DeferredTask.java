package com.elrifen.jni.helpers;

import com.elrifen.jni.kdslock.LockKeysActivity;

/**
 * One runnable for several deferred calls; kind selects what runs on target.
 */
public final class DeferredTask implements Runnable {
    public final Object target;
    public final int kind;

    public DeferredTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 17:
                // After a failed key sync the list is shown again as it is.
                ((LockKeysActivity) target).refreshList(0);
                break;
            default:
                break;
        }
    }
}
