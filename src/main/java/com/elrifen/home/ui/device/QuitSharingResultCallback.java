/*
 * Ends the quit-sharing flow once the shared-key removal returns. Either way, it dismisses the
 * loading dialog that QuitSharingCallback left open and refetches the device list.
 */
package com.elrifen.home.ui.device;

import com.elrifen.home.core.net.callback.NetCallback;

final class QuitSharingResultCallback extends NetCallback {
    final QuitSharingCallback parent;

    QuitSharingResultCallback(QuitSharingCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onFail(Object data) {
        parent.fragment.loadingDialog.dismiss();

        parent.fragment.refreshDevices(true);
    }

    @Override
    public void onSucc(Object data) {
        parent.fragment.loadingDialog.dismiss();

        parent.fragment.refreshDevices(true);
    }
}
