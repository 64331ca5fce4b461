/*
 * Restart alert shown when connecting to the gateway's Wi-Fi hotspot fails. It supplies only the
 * title and content layout, and hands the listener to BindingRestartAlertDialog.
 */
package com.elrifen.jni.binding2;

import com.elrifen.home.R;

public final class WifiHotspotFailedDialog extends BindingRestartAlertDialog {
    public WifiHotspotFailedDialog(androidx.fragment.app.FragmentActivity context, BindingRestartAlertDialog.Listener fragment) {
        super(context, fragment);
    }
    @Override
    public final int getTitleResId() {
        return R.string.binding_gateway_hotspots_resolve_title;
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.view_binding_gateway_wifi_hotspot_failed;
    }
}
