/*
 * Delayed step of the lock connection flow, built by LockInfoCallback and posted with a delay. It
 * carries the lock address as its argument and a mode that picks the action run takes.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.jni.common.ByteUtils;

public final class DeviceTimeRetryTask implements Runnable {
    public final LockInfoCallback owner;
    public final String argument;
    public final int mode; // 0: set lock time, otherwise connect the lock

    public DeviceTimeRetryTask(LockInfoCallback owner, String argument, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Mode 0 pushes the current lock time and lets SetTimeCallback handle the reply. Any other
        // value reconnects to the address instead; the onFail path posts this task with 1.
        switch (mode) {
            case 0:
                BaseLockActivity activity = owner.owner;
                activity.lockManager.setTime(ByteUtils.getLockTime(), new SetTimeCallback(activity, argument));
                break;
            default:
                BaseLockActivity.connectLockAsync(owner.owner, argument);
                break;
        }
    }
}
