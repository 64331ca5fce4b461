/*
 * Base for the binding-step fragments. On attach it takes the host activity as the
 * BindingStateCheck that tracks the current step and lock id. It also builds one
 * LockDisconnectedDialog whose buttons either reconnect or restart. The lock failure and lock
 * refresh callbacks show that dialog only during admin or pairing steps, and only when it is not
 * already on screen. A reconnect tap that finds Bluetooth off launches the enable request, and
 * onScanStatus resumes the connection once that request returns OK.
 */
package com.elrifen.jni.binding3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.async.ParamRunnable2;
import com.elrifen.jni.bluetooth.BleScanner;
import com.elrifen.jni.dialog.NotifyDialog;
import com.elrifen.jni.kdslock.BaseKdsLockFragment;

public abstract class BaseFragment extends BaseKdsLockFragment {
    public static final int DEFAULT_STEP = 0;
    public BindingStateCheck ui;
    public LockDisconnectedDialog bluetoothDialog;

    @Override
    public void onScanStatus(int type) {
        // bluetooth request result
        if (type == Activity.RESULT_OK && ensureLocationEnabled() && !TextUtils.isEmpty(ui.getLockId())) {
            showConfirm(ui.getLockId(), true, null, null, false);
        }
    }

    @Override
    public final void onLockFailed(KdsLock l, AlfredError e) {
        logFormatChunkList("Lock connect failed in Step%d!", ui.getStep());
        // The isShowing check stops repeated failures from calling show again on a dialog that is
        // already up.
        if (ui.isAdminOrPairingStep() && !bluetoothDialog.isShowing()) {
            bluetoothDialog.show();
        }
    }

    @Override
    public void onLockRefreshed(KdsLock l) {
        logFormatChunkList("Lock is disconnected in Step%d!", ui.getStep());
        if (ui.isAdminOrPairingStep() && !bluetoothDialog.isShowing()) {
            bluetoothDialog.show();
        }
    }

    public final ParamRunnable2<String> messageCallback = new ParamRunnable2<String>() {

        @Override
        public final void execute(String ... s) {
            Dialog log = null;
            // One string builds a dialog from s[0] alone and two strings from s[0] and s[1]. Any
            // other count, including none, shows nothing.
            switch (s.length) {
                case 1:
                    log = new NotifyDialog(getActivity(), s[0]);
                    break;
                case 2:
                    log = new NotifyDialog(getActivity(), s[0], s[1]);
                    break;
                default:
                    break;
            }
            if (log != null) {
                log.show();
                params = null;
            }
        }
    };

    @Override
    public final void onAttach(Context context) {
        // Every callback here reads ui, so a host that is not a BindingStateCheck fails at attach
        // instead of at first use.
        if (context instanceof BindingStateCheck) {
            ui = (BindingStateCheck) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement IAddDeviceUI");
        }
        bluetoothDialog = new LockDisconnectedDialog(context,
                v -> {
                    // bluetooth has to be turned on before reconnecting
                    if (!BleScanner.getInstance().isBluetoothEnabled()) {
                        // Returns right after launching, so the reconnect waits for the result
                        // that arrives in onScanStatus.
                        permissionLauncher.launch(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"));
                        return;
                    }
                    if (ensureLocationEnabled() && !TextUtils.isEmpty(ui.getLockId())) {
                        showConfirm(ui.getLockId(), true, null, null, false);
                    }
                },
                v -> ui.restart());
        super.onAttach(context);
    }

}
