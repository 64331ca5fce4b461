/*
 * Decodes the returned bytes as an ASCII software version. If it differs from the lock's stored
 * value, it stores the new value and posts it under "softversion" to deviceShareApi with a null
 * callback. Success and failure both end with checkFirmwareUpdate.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.ui.kdslock.KdsLockBasicSettingsActivity;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.util.AppUtils;

import java.util.HashMap;

public final class SoftwareVersionCallback implements Converter {
    public final KdsLockBasicSettingsActivity activity;

    public SoftwareVersionCallback(KdsLockBasicSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSucc(final Object data) {
        String softwareVersion = AppUtils.bytesToAscii((byte[]) data);
        if (!this.activity.lock.getExt().getSoftwareVer().equals(softwareVersion)) {
            this.activity.lock.getExt().setSoftwareVer(softwareVersion);
            HashMap<String, Object> updateContent = new HashMap<>();
            updateContent.put("softversion", this.activity.lock.getExt().getSoftwareVer());
            ApiHolder.deviceShareApi.postInfo(this.activity.lock.getDid(), updateContent, null);
        }
        // Runs whether or not the version changed, matching the failure path.
        this.activity.checkFirmwareUpdate();
    }

    @Override
    public final void onFail(final Object data) {
        this.activity.checkFirmwareUpdate();
    }
}
