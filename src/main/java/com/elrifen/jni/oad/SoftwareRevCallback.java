/*
 * Handles the result of the software revision read. A success payload is decoded as ASCII and
 * stored as the lock's software version, and a failure is only logged. Both outcomes post the
 * session's moveStep task with a 5000 ms delay instead of advancing at once.
 */
package com.elrifen.jni.oad;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.util.AppUtils;

public final class SoftwareRevCallback implements Converter<byte[], AlfredError> {
    public final OadSession owner;

    public SoftwareRevCallback(OadSession session) {
        this.owner = session;
    }

    @Override
    public final void onFail(AlfredError error) {
        owner.LOGW("# Step%d. Get softwareRev failed!(\"%s\")", owner.step, error.toDescription());
        BaseTaskObject.postTask(5000L, owner.moveStep);
    }

    @Override
    public final void onSucc(byte[] payload) {
        String versionStr = AppUtils.bytesToAscii(payload);
        owner.LOGI("# Step%d. We got softwareRev: %s", owner.step, versionStr);
        owner.lock.getExt().setSoftwareVer(versionStr);
        BaseTaskObject.postTask(5000L, owner.moveStep);
    }
}
