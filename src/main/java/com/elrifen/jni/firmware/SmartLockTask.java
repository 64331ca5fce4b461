/*
 * Task object that keeps the lock handler given to its constructor, stored as a CypressOtaHost,
 * for callers to use later.
 */
package com.elrifen.jni.firmware;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.business.smartlock.cypress.CypressOtaHandler;
import com.elrifen.home.business.smartlock.cypress.CypressOtaHost;

/**
 * 智能锁任务.
 */
public final class SmartLockTask extends BaseTaskObject {
    public SmartLockTask(CypressOtaHandler smartLock) {
        this.smartLock = smartLock;
    }

    /**
     * 智能锁.
     */
    public final CypressOtaHost smartLock;
}
