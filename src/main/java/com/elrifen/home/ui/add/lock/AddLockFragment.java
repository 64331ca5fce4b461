/*
 * Base for the steps of adding a lock. On attach it binds to the host AddDeviceUi. It shows an
 * ActionDialog when a lock is added or loaded while the host is in state 3 or 4, and dismisses it
 * once the lock is updated in those states. The dialog's confirm action, and a dialog button of
 * -1, both lead to submitAdminCode, which runs a task for the host's device id; the dialog's other
 * action aborts the add flow.
 */
package com.elrifen.home.ui.add.lock;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.elrifen.home.model.KdsLock;
import com.elrifen.home.ui.add.AddDeviceUi;
import com.elrifen.home.ui.kdslock.BaseKdsLockFragment;

public abstract class AddLockFragment extends BaseKdsLockFragment {

    protected AddDeviceUi addDeviceUi;

    private ActionDialog actionDialog;

    @Override
    public final void onAttach(Context context) {
        // The host must implement AddDeviceUi; attaching to any other context throws
        // ClassCastException before super.onAttach runs.
        if (context instanceof AddDeviceUi) {
            this.addDeviceUi = (AddDeviceUi) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement IAddDeviceUI");
        }
        // The first action submits only when canProceed allows it; the second aborts the whole add
        // flow.
        actionDialog = new ActionDialog(context, (view) -> {
            if (canProceed()) {
                submitAdminCode();
            }
        }, (view) -> {
            addDeviceUi.abort();
        });
        super.onAttach(context);
    }

    @Override
    public void onDialogButton(int which) {
        // -1 is the value of DialogInterface.BUTTON_POSITIVE, so only a positive button submits.
        if (which == -1) {
            submitAdminCode();
        }
    }

    @Override
    public final void onLockAdded(KdsLock lock) {
        if (addDeviceUi.getState() != 3
                && addDeviceUi.getState() != 4) {
            return;
        }
        // Refreshes a dialog that is already visible instead of showing it again.
        if (actionDialog.isShowing()) {
            actionDialog.refresh();
        } else {
            actionDialog.show();
        }
    }

    @Override
    public final void onLockLoaded(KdsLock lock) {
        if (addDeviceUi.getState() != 3
                && addDeviceUi.getState() != 4) {
            return;
        }
        if (actionDialog.isShowing()) {
            actionDialog.refresh();
        } else {
            actionDialog.show();
        }
    }

    @Override
    public final void onLockUpdated(KdsLock lock) {
        if (addDeviceUi.getState() != 3
                && addDeviceUi.getState() != 4) {
            return;
        }
        if (actionDialog.isShowing()) {
            actionDialog.dismiss();
        }
    }

    private void submitAdminCode() {
        // Nothing is submitted until the host has a device id; both null and empty stop here.
        if (TextUtils.isEmpty(addDeviceUi.getDeviceId())) {
            return;
        }
        runTaskOnUiThread(addDeviceUi.getDeviceId(), (Runnable) null);
    }
}
