/*
 * Shows a non-cancelable power-save warning whose single button passes the current device to the
 * listener and then dismisses the dialog.
 */
package com.elrifen.jni.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.elrifen.home.R;
import com.elrifen.home.model.DeviceBean;

public final class PowerSaveWarningDialog extends Dialog {
    public final PowerSaveListener listener;

    /**
     * Set this before the button is pressed, because the listener receives whatever value it holds
     * at click time, possibly null.
     */
    public DeviceBean device;

    public PowerSaveWarningDialog(@NonNull Context context, PowerSaveListener listener) {
        super(context, R.style.Theme_Alfred_Dialog);
        this.listener = listener;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_power_save_warning);
        setCancelable(false);
        setCanceledOnTouchOutside(false);


        Button view = findViewById(R.id.btn_power_save);
        view.setOnClickListener(v -> {
            // Unlike the other dialogs here, this one calls the listener before dismiss().
            if (listener != null) {
                listener.onConfirm(device);
            }
            dismiss();
        });
    }

    public interface PowerSaveListener {
        void onConfirm(DeviceBean device);
    }
}
