/*
 * Completion step for a gateway upgrade, posted by the task on success code 3. If the task has a
 * listener, the listener is treated as the upgrade dialog: the success is traced, the dialog's
 * listener is told through onConfirmed, and the dialog is dismissed.
 */
package com.elrifen.jni.gatewaysettings;

import com.elrifen.home.model.Gateway;
import com.elrifen.jni.dialog.UpdateDialog;

public final class UpgradeSuccessRunnable implements Runnable {
    public final GatewayUpgradeTask task;

    public UpgradeSuccessRunnable(GatewayUpgradeTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        MarkerInterface listener = task.listener;
        if (listener != null) {
            Gateway gateway = task.gateway;
            GatewayUpgradeDialog dialog = (GatewayUpgradeDialog) listener;
            task.trace("# Update gateway %s success!", gateway.getDeviceID());
            UpdateDialog.Listener<Gateway> dialogListener = dialog.listener;
            if (dialogListener != null) {
                dialogListener.onConfirmed(gateway);
            }
            dialog.dismiss();
        }
    }
}
