package com.elrifen.jni.runners;

import com.elrifen.jni.event.DeviceCheckEvent;
import com.elrifen.jni.kdslock.LockKeysActivity;

import org.greenrobot.eventbus.EventBus;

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
            case 13: {
                // Key list changed: show it and let the add menu follow the new list.
                LockKeysActivity activity = (LockKeysActivity) target;
                activity.refreshList(0);
                activity.invalidateOptionsMenu();
                break;
            }
            case 14: {
                // Fetches the lock's data again; the answer arrives as a DeviceDetailsEvent.
                LockKeysActivity activity = (LockKeysActivity) target;
                EventBus.getDefault().post(new DeviceCheckEvent(activity.lock.getDeviceID(), activity.lock.getType()));
                break;
            }
            default:
                break;
        }
    }
}
