/*
 * Runnable that, when run, tells its touch key creation activity to reset its create state.
 */
package com.elrifen.home.ui.kdslock;

public final class KdsLockTouchKeyCreateRunnable
implements Runnable {
    public final KdsLockTouchKeyCreateActivity owner;

    public KdsLockTouchKeyCreateRunnable(KdsLockTouchKeyCreateActivity callback) {
        this.owner = callback;
    }

    @Override
    public final void run() {
        this.owner.resetCreateState();
    }
}
