/*
 * Modal binding-failure dialog that back and outside touches cannot cancel. The close icon only
 * dismisses it. The restart button dismisses it and then runs the restart listener, if one was
 * given.
 */
package com.elrifen.jni.binding3;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.elrifen.home.R;

public final class PairingDialog extends androidx.appcompat.app.AppCompatDialog {

    public final View.OnClickListener restartListener;

    public PairingDialog(androidx.fragment.app.FragmentActivity activity,
                         ResetClickListener restartListener) {
        super(activity, R.style.Theme_Alfred_Dialog);
        this.restartListener = restartListener;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.view_binding_lock_failed);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ImageView close = findViewById(R.id.img_binding_failed_close);
        close.setOnClickListener(v -> dismiss());
        Button reset = findViewById(R.id.btn_binding_failed_restart);
        // Dismiss runs before the listener, so the restart starts with this dialog already closed,
        // the reverse of the disconnect dialog.
        reset.setOnClickListener(v -> {
            dismiss();
            if (restartListener != null) {
                restartListener.onClick(v);
            }

        });
    }

}
