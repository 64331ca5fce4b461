/*
 * Converter for the OTA task's software-revision read: on success it stores the parsed versions on
 * the lock, and on either outcome it logs and then advances the task with nextStep.
 */
package com.elrifen.jni.firmware;

import com.elrifen.home.business.smartlock.cypress.OtaUpdateTask;
import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.util.AppUtils;

public final class SoftwareRevCallback implements Converter {
    @Override
    public final void onSucc(final Object given) {
        String softwareRev = AppUtils.bytesToAscii(((byte[]) given));
        owner.LOGI("# Step%d. We got softwareRev: %s", owner.step, softwareRev);
        String params[] = softwareRev.split("-");
        // Only a two-part string is applied, e.g. "1.2-3.4" sets software "1.2" and firmware
        // "3.4"; a string with one part or three parts leaves both unchanged.
        if (params.length == 2) {
            // a. 设置软件版本.
            owner.lock.getExt().setSoftwareVer(params[0]);
            // b. 设置固件版本.
            owner.lock.getExt().setFirmwareVer(params[1]);
        }
        owner.nextStep();
    }

    @Override
    public final void onFail(final Object given) {
        AlfredError error = (AlfredError) given;
        owner.LOGW("# Step%d. Get softwareRev failed!(\"%s\")", owner.step, error.toDescription());
        owner.nextStep();
    }

    public final OtaUpdateTask owner;

    public SoftwareRevCallback(OtaUpdateTask owner) {
        this.owner = owner;
    }
}
