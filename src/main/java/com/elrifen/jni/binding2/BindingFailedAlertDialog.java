/*
 * A restart dialog variant shown when binding fails. It supplies only its own content layout and
 * title; it inherits the non-cancelable behavior and the confirm-to-reset behavior.
 */
package com.elrifen.jni.binding2;

import androidx.fragment.app.FragmentActivity;

import com.elrifen.home.R;

public final class BindingFailedAlertDialog extends BindingRestartAlertDialog {
    public BindingFailedAlertDialog(FragmentActivity context, Listener listener) {
        super(context, listener);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.view_binding_gateway_failed;
    }

    @Override
    public int getTitleResId() {
        return R.string.binding_gateway_failed_title;
    }
}
