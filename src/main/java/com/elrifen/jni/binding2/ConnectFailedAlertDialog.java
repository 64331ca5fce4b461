/*
 * A restart dialog variant for a failed connection, whose listener is a GatewayConnectFragment. It
 * supplies only its content layout and title.
 */
package com.elrifen.jni.binding2;

import androidx.fragment.app.FragmentActivity;

import com.elrifen.home.R;

public final class ConnectFailedAlertDialog extends BindingRestartAlertDialog {
    public ConnectFailedAlertDialog(FragmentActivity context, GatewayConnectFragment listener) {
        super(context, listener);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.view_binding_gateway_connect_failed;
    }

    @Override
    public int getTitleResId() {
        return R.string.binding_gateway_connect_resolve_title;
    }
}
