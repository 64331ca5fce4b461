package com.elrifen.home.ui.device;

import com.elrifen.home.core.net.CloudApi;
import com.elrifen.home.core.net.callback.AlfredResponse;
import com.elrifen.home.core.net.callback.NetCallback;
import com.elrifen.home.model.DeviceType;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.QuitSharingResponse;
import com.elrifen.home.model.SharedKey;
import com.elrifen.home.util.SnackbarUtil;

/**
 * Cloud reply to quitting a shared lock. The lock is found by the device ID in the response.
 */
final class QuitSharingCallback extends NetCallback {
    final DevicesFragment fragment;

    QuitSharingCallback(DevicesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFail(Object response) {
        AlfredResponse data = (AlfredResponse) response;
        fragment.loadingDialog.dismiss();

        SnackbarUtil.showMessage(fragment.layout, data.msg, -1);
    }

    @Override
    public void onSucc(Object response) {
        QuitSharingResponse data = (QuitSharingResponse) response;
        KdsLock lock = (KdsLock) fragment.messageManager.findSharedDevice(DeviceType.DOOR_LOCK, data.getDeviceID());

        // With detail flag 3, or when the lock is no longer cached, the devices are only refetched.
        // Otherwise its shared key is also removed, and the dialog stays open until that call returns.
        if (lock == null || lock.getDetailFlag() == 3) {
            fragment.loadingDialog.dismiss();

            fragment.refreshDevices(true);
        } else {
            SharedKey sharedKey = lock.getExt().getSharedKey();
            CloudApi.lockApi.removeSharedKey(sharedKey.getDid(), sharedKey.getPid(), sharedKey.getKid(),
                    new QuitSharingResultCallback(this));
        }
    }
}
