/*
 * On click, starts a lock operation whose results go to a LockErrorCallback. If the fragment's
 * lock is already working, it only writes a log line instead.
 */
package com.elrifen.jni.kdslock;

import android.view.View;

public final class LockClickListener implements View.OnClickListener {
    public final KdsLockFragment fragment;

    public LockClickListener(KdsLockFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.lock.isWorking()) {
            fragment.logChunkList("Current lock is working now!");
        } else {
            fragment.operateLock(fragment.lock, new LockErrorCallback(fragment));
        }
    }
}
