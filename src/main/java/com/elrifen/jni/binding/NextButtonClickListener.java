/*
 * Click handler for the Next button that stores the chosen Wi-Fi credentials in the host's
 * pairingUi and then calls showInfo on it.
 */
package com.elrifen.jni.binding;

import android.view.View;

/**
 * 下一步监听器
 */
public final class NextButtonClickListener implements View.OnClickListener {
    public final HotspotInputBase owner;

    public NextButtonClickListener(HotspotInputBase owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // In manual mode the typed SSID is first stored through configureWifi with a null
        // password. The log line and final configureWifi below then read the selection back from
        // pairingUi.
        if (owner.ssidLayout.getVisibility() == View.VISIBLE) {
            owner.pairingUi.configureWifi(owner.pairingUi.getSelectedIndex(), owner.pairingUi.getChannel(),
                    owner.ssidInput.getEditableText().toString(), null);
        }

        owner.showFormattedMessage("User choose No.%d Wi-Fi hotspot \"%s\" channel %d", owner.pairingUi.getSelectedIndex(), owner.pairingUi.getSelectedSsid(), owner.pairingUi.getChannel());
        // Stores the selection again, now with the typed password.
        owner.pairingUi.configureWifi(owner.pairingUi.getSelectedIndex(), owner.pairingUi.getChannel(), owner.pairingUi.getSelectedSsid(), owner.passwordInput.getEditableText().toString());
        owner.pairingUi.showInfo();
    }
}
