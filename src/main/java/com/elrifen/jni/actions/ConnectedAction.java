package com.elrifen.jni.actions;

import com.elrifen.jni.kdslock.BaseLockActivity;
import com.elrifen.jni.kdslock.LockInfoCallback;

/**
 * Step posted after a bound lock has connected. Kind 3 (the only one posted) reads the lock base
 * info; LockInfoCallback then picks the next step.
 */
public final class ConnectedAction implements Runnable {
    public final BaseLockActivity activity;
    public final String did;
    public final int kind;

    public ConnectedAction(BaseLockActivity activity, String did, int kind) {
        this.activity = activity;
        this.did = did;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.lockManager.checkBaseInfo(new LockInfoCallback(activity, did));
    }
}
