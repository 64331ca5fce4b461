package com.elrifen.jni.resources;

import com.elrifen.home.model.AutoLockValue;
import com.elrifen.home.model.KdsLockKey;
import com.elrifen.home.ui.kdslock.KdsLockAutoLockActivity;
import com.elrifen.jni.kdslock.AutoLockSetCallback;
import com.elrifen.jni.kdslock.LockKeysActivity;

/**
 * One runnable for several deferred calls that carry a value; kind selects what runs on target.
 */
public final class PostKeyAdded implements Runnable {
    public final Object target;
    public final Object value;
    public final int kind;

    public PostKeyAdded(Object target, Object value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 6: {
                // Bluetooth auto-lock setting: value id 4 carries the value's set encoding.
                KdsLockAutoLockActivity activity = (KdsLockAutoLockActivity) target;
                AutoLockValue autoLock = (AutoLockValue) value;
                activity.loading.show();
                activity.lockManager.sendValueCommand((byte) 4, new byte[]{(byte) autoLock.toSetValue()},
                        new AutoLockSetCallback(activity, autoLock));
                break;
            }
            case 7: {
                // Shows the list with the added key and scrolls to it.
                LockKeysActivity activity = (LockKeysActivity) target;
                activity.refreshList(activity.keys.indexOf((KdsLockKey) value));
                break;
            }
            default:
                break;
        }
    }
}
