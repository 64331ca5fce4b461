/*
 * Handles a click on the basic settings screen by queueing a UI task on the activity. The task
 * reloads the activity's lock from the local repository by its did, shows the loading indicator,
 * and reads the characteristic with the given UUID. The result of that read goes to a
 * SoftwareVersionCallback built with the activity.
 */
package com.elrifen.home.ui.kdslock;

import android.view.View;

import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.kdslock.SoftwareVersionCallback;

public final class KdsLockBasicSettingsClickListener implements View.OnClickListener {

    public final KdsLockBasicSettingsActivity activity;

    public KdsLockBasicSettingsClickListener(KdsLockBasicSettingsActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View v) {
        activity.addUiTask(new Runnable() {
            @Override
            public final void run() {
                String did = activity.lock.getDid();
                KdsLock lock = activity.lockRepository.getLock(did);
                // When the repository has no entry, a message is printed and the activity keeps
                // its current lock object, so the read below still runs.
                if (lock == null) {
                    activity.printFormatted("Missing local data!(\"%s\")", did);
                } else {
                    activity.lock = lock;
                }

                activity.loading.show();

                activity.lockManager.readCharacteristic("00002a28-0000-1000-8000-00805f9b34fb",
                        new SoftwareVersionCallback(activity));
            }
        });
    }
}
