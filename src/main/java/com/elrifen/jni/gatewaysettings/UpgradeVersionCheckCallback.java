/*
 * Checks a gateway's live details after an upgrade and decides the task's outcome. Only the first
 * entry of the returned infos is read. Missing base info, or a status other than 2, repeats the
 * current step after a delay. A firmware version equal to the expected new version stores the
 * details and reports success. Any other version reports an upgrade error.
 */
package com.elrifen.jni.gatewaysettings;

import android.text.TextUtils;

import com.elrifen.home.R;
import com.elrifen.home.model.DeviceDetailsBean;
import com.elrifen.home.model.DeviceInfoBean;
import com.elrifen.home.model.DeviceInfosBean;
import com.elrifen.home.model.Gateway;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.util.AppUtils;

public final class UpgradeVersionCheckCallback extends ResponseHandler<DeviceInfosBean> {
    public final GatewayUpgradeTask task;

    public UpgradeVersionCheckCallback(GatewayUpgradeTask task) {
        super();
        this.task = task;
    }

    @Override
    public void onSucc(DeviceInfosBean data) {
        DeviceInfoBean infoBean = data.getInfos().get(0);
        DeviceDetailsBean details = infoBean.getDetails();
        Gateway realtimeInfo = details.getBaseInfo(Gateway.class);
        if (realtimeInfo == null) {
            task.goToStepDelayed(task.step);
        } else if (realtimeInfo.getStatus() != 2) {
            // Not back online yet, check again
            task.goToStepDelayed(task.step);
        } else if (TextUtils.equals(realtimeInfo.getFirmwareVer(), task.gateway.getNewVersion().getVersion())) {
            // Details are stored before postSuccess, so the gateway already holds the new firmware
            // data when success is handled.
            task.gateway.setDetails(realtimeInfo);
            task.postSuccess();
        } else {
            task.postError(AppUtils.getString(R.string.gateway_upgrade_error));
        }
    }

    @Override
    public void onFail(HttpFailure failure) {
        task.postError(failure.message);
    }
}
