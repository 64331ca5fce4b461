/*
 * Modal dialog for a lost lock connection during binding, offering reconnect or restart. Neither
 * back nor an outside touch closes it, so the user must pick a button. Each button runs its
 * optional listener and then dismisses the dialog.
 */
package com.elrifen.jni.binding3;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elrifen.home.R;

public final class LockDisconnectedDialog extends androidx.appcompat.app.AppCompatDialog {

    public final View.OnClickListener reconnectListener;
    public final View.OnClickListener restartListener;

    public LockDisconnectedDialog(Context activity,
                                  View.OnClickListener reconnectListener,
                                  View.OnClickListener restartListener) {
        super(activity, R.style.Theme_Alfred_Dialog);
        this.reconnectListener = reconnectListener;
        this.restartListener = restartListener;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.view_binding_lock_disconnected);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Button reconnect = findViewById(R.id.btn_binding_disconnected_reconnect);
        // The caller's listener runs first and the dialog closes afterwards either way. A null
        // listener leaves only the dismiss.
        reconnect.setOnClickListener(v -> {
            if (reconnectListener != null) {
                reconnectListener.onClick(v);
            }
            dismiss();
        });
        Button reset = findViewById(R.id.btn_binding_disconnected_restart);
        reset.setOnClickListener(v -> {
            if (restartListener != null) {
                restartListener.onClick(v);
            }
            dismiss();
        });
    }
}
