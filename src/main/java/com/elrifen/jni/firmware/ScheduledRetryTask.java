package com.elrifen.jni.firmware;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.business.smartlock.cypress.OtaUpdateTask;

public final class ScheduledRetryTask implements Runnable {
    @Override
    public final void run() {
        // The step is set before posting, so stepTask sees step 29 when it runs 2000 ms later.
        owner.updateStep(29);

        // Run the follow-up task after 2 seconds.
        BaseTaskObject.postTask(2000L, owner.stepTask);
    }

    public final OtaUpdateTask owner;

    public ScheduledRetryTask(OtaUpdateTask owner) {
        this.owner = owner;
    }
}
