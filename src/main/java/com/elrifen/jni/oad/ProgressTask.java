/*
 * Sets the session progress to 40, then schedules the session's poll80Task to run 2000 ms later
 * through BaseTaskObject.
 */
package com.elrifen.jni.oad;

import com.elrifen.home.base.BaseTaskObject;

public final class ProgressTask implements Runnable {
    public final OadSession owner;

    public ProgressTask(OadSession session) {
        this.owner = session;
    }

    @Override
    public final void run() {
        owner.setProgress(40);
        BaseTaskObject.postTask(2000L, owner.poll80Task);
    }
}
