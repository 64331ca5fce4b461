/*
 * Update dialog that runs a firmware update for one lock and shows its progress. The constructor
 * looks up the lock by ID and picks the updater by platform: Cypress locks get an OtaUpdateTask
 * and others an OadSession, both given the source, the checksum and this dialog. Confirming hides
 * the buttons and starts the updater. setProgress clamps each value into the range 0 to 100 before
 * updating the bar and the label.
 */
package com.elrifen.jni.kdslock;

import android.content.Context;
import android.view.View;

import com.elrifen.home.R;
import com.elrifen.home.business.smartlock.cypress.OtaUpdateTask;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.DevicePlatform;
import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.async.TaskProcessor;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.dialog.UpdateDialog;
import com.elrifen.jni.oad.OadSession;
import com.elrifen.jni.util.AppUtils;

public final class UpdateProgressDialog extends UpdateDialog<KdsLock> implements Startable.Listener {
    public UpdateProgressDialog(Context progressListener, UpdateDialog.Listener<KdsLock> resultListener, String lockId, String source, String checksum, String message, int delay) {
        super(progressListener, resultListener, message, delay);
        KdsLock lock = DeviceManagerFacade.getInstance().getLock(lockId);
        // When there is no lock for the ID, the result listener, if there is one, gets the
        // internal-error description, and updater is left null.
        if (lock == null) {
            if (resultListener != null)
                resultListener.onNotify(null, AlfredError.INTERNAL_ERROR.toDescription());
        }
        else
            updater = lock.getExt().getPlatform() == DevicePlatform.Cypress ? new OtaUpdateTask(lock, source, checksum, this) : new OadSession(lock, source, checksum, this);
    }

    public final void setProgress(int progress) {
        // Out-of-range values are clamped: for example, -5 shows as 0 and 130 shows as 100.
        if (progress < 0)
            progress = 0;
        if (progress > 100)
            progress = 100;
        progressBar.setProgress(progress);
        progressText.setText(AppUtils.getString(R.string.ble_update_progress_tmpl, progress));
    }

    @Override
    public String getTipText() {
        return AppUtils.getString(R.string.ble_update_progress_tips);
    }
    @Override
    public void onCancel() {}

    @Override
    public void onConfirm() {
        buttonLayout.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        ((Startable)updater).start();
    }
    public TaskProcessor updater;
}
