/*
 * Handles the result of the firmware revision read. A success payload is decoded as ASCII and
 * stored as the lock's firmware version, and a failure is only logged. Both outcomes then call
 * postSuccess, so the session moves on either way.
 */
package com.elrifen.jni.oad;

import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.util.AppUtils;

public final class FirmwareRevCallback implements Converter<byte[], AlfredError> {
    public final OadSession owner;

    public FirmwareRevCallback(OadSession session) {
        this.owner = session;
    }

    @Override
    public final void onFail(AlfredError error) {
        owner.LOGW("# Step%d. Get firmwareRev failed!(\"%s\")", owner.step, error.toDescription());
        owner.postSuccess();
    }

    @Override
    public final void onSucc(byte[] payload) {
        String versionStr = AppUtils.bytesToAscii(payload);
        owner.LOGI("# Step%d. We got firmwareRev: %s", owner.step, versionStr);
        owner.lock.getExt().setFirmwareVer(versionStr);
        owner.postSuccess();
    }
}
