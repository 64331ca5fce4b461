package com.elrifen.jni.firmware;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.business.smartlock.cypress.OtaUpdateTask;

public final class ScheduledRetryTask implements Runnable {
    @Override
    public final void run() {
        // Progress is set to 29 before posting, so tick86Task creeps on from 29 when it runs
        // 2000 ms later.
        owner.updateProgress(29);

        // Run the follow-up task after 2 seconds.
        BaseTaskObject.postTask(2000L, owner.tick86Task);
    }

    public final OtaUpdateTask owner;

    public ScheduledRetryTask(OtaUpdateTask owner) {
        this.owner = owner;
    }
}
