/*
 * Shows a modal prompt asking the user to exempt the app from battery optimization, with one
 * button that opens the system exemption list and one that dismisses the prompt. Both buttons
 * reach back into the owning BaseAutoUnlockActivity through the listener and clear its
 * batteryDialog field when closing, so that activity's next check builds a fresh dialog.
 */
package com.elrifen.jni.autounlock;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elrifen.home.R;
import com.elrifen.jni.dialog.NotifyDialog;
import com.elrifen.jni.util.AppUtils;

public final class BatteryOptimizationDialog extends Dialog {

    public final OptimizationListener listener;

    public BatteryOptimizationDialog(Context context, OptimizationListener listener) {
        super(context, R.style.Theme_Alfred_Dialog);
        this.listener = listener;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_battery_optimization_alert_dialog);
        // Neither back nor an outside tap closes it; only the two buttons or the activity's own
        // check do.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        ((Button) findViewById(R.id.btn_optimization_go_settings)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // The listener must be a BaseAutoUnlockActivity, or this cast throws; the
                    // empty OptimizationListener type carries no methods of its own.
                    BaseAutoUnlockActivity activity = (BaseAutoUnlockActivity) listener;
                    try {
                        // Opens the system list of battery optimization exemptions. The dialog
                        // stays up, so the activity's onResume check can close it once the app is
                        // exempt.
                        Intent intent = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        activity.batteryDialog.dismiss();
                        activity.batteryDialog = null;
                        new NotifyDialog(activity,
                                AppUtils.getString(R.string.lock_auto_unlock_battery_optimization_set_fail)).show();
                    }
                }
            }
        });
        ((Button) findViewById(R.id.btn_optimization_ignore)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    BaseAutoUnlockActivity activity = (BaseAutoUnlockActivity) listener;
                    Dialog dialog = activity.batteryDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                        activity.batteryDialog = null;
                    }
                }
            }
        });
    }

    public interface OptimizationListener {
    }
}
