/*
 * Runnable that, when run, tells its access-card creation activity to reset its create state.
 */
package com.elrifen.home.ui.kdslock;

public final class KdsLockAccessCardCreateRunnable
implements Runnable {
    public final KdsLockAccessCardCreateActivity owner;

    public KdsLockAccessCardCreateRunnable(KdsLockAccessCardCreateActivity callback) {
        this.owner = callback;
    }

    @Override
    public final void run() {
        this.owner.resetCreateState();
    }
}
