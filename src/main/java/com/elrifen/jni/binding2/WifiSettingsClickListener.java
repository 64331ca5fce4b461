/*
 * Sends the user to the system Wi-Fi settings screen and marks the connect fragment as awaiting
 * Wi-Fi.
 */
package com.elrifen.jni.binding2;

import android.content.Intent;
import android.view.View;

public final class WifiSettingsClickListener implements View.OnClickListener {
    public final GatewayConnectFragment fragment;

    public WifiSettingsClickListener(GatewayConnectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // The flag is set before launching, so it stays true even if no settings activity exists
        // or the launch throws.
        fragment.awaitingWifi = true;
        try {
            Intent wifiSettings = new Intent("android.settings.WIFI_SETTINGS");
            // The intent starts only when some activity resolves it, and any exception is
            // swallowed.
            if (wifiSettings.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
                fragment.getActivity().startActivity(wifiSettings);
            }
        } catch (Exception error) {
        }
    }
}
