/*
 * Firmware-upgrade confirmation dialog for one gateway, built on the shared update dialog. The
 * constructor looks up the gateway by device ID and creates a GatewayUpgradeTask that reports back
 * to this dialog. Confirming hides the buttons, resets progress, starts the task's progress
 * ticker, starts the task and schedules a five-minute timeout. Cancelling does nothing here.
 */
package com.elrifen.jni.gatewaysettings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.model.Gateway;
import com.elrifen.jni.dialog.UpdateDialog;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.util.AppUtils;

public final class GatewayUpgradeDialog extends UpdateDialog<Gateway> implements MarkerInterface {
    public final GatewayUpgradeTask task;

    public GatewayUpgradeDialog(Context context, UpdateDialog.Listener<Gateway> listener, String noteURL, String deviceID, int priority) {
        super(context, listener, noteURL, priority);
        // The gateway comes from the device manager rather than from the caller, so the task works
        // on the instance held there.
        Gateway gateway = DeviceManagerFacade.getInstance().getGateway(deviceID);
        this.task = new GatewayUpgradeTask(gateway, this);
    }

    @Override
    public String getTipText() {
        return AppUtils.getString(R.string.gateway_update_progress_tips);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
        /*================================*
         * Hide the buttons.              *
         *================================*/
        buttonLayout.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);

        // Reset to 0 before the ticker starts. The ticker increments before it displays, so the
        // first value shown is 1.
        task.progress = GatewayUpgradeTask.DEFAULT_PROGRESS;
        BaseTaskObject.postTask(task.progressTask);

        task.start2();

        // Give up after five minutes
        BaseTaskObject.postTask(300000L, task.timeoutTask);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
