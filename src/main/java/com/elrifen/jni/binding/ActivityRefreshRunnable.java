/*
 * Runnable that, when run, passes the activity it was built with to the static
 * APConnectionActivity.getTransceiverFragment and does nothing else.
 */
package com.elrifen.jni.binding;

import com.elrifen.home.ui.add.APConnectionActivity;

// 以所持活动调用APConnectionActivity.getTransceiverFragment的任务
public final class ActivityRefreshRunnable implements Runnable {
    public final APConnectionActivity activity;

    public ActivityRefreshRunnable(APConnectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        APConnectionActivity activity = this.activity;
        APConnectionActivity.getTransceiverFragment(activity);
    }
}
