/*
 * Click handler for the SSID label that calls showError on the host's pairingUi with no arguments.
 */
package com.elrifen.jni.binding;

import android.view.View;

/**
 * SSID标签点击监听器
 */
public final class SsidLabelClickListener implements View.OnClickListener {
    public final HotspotInputBase owner;

    public SsidLabelClickListener(HotspotInputBase owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.pairingUi.showError();
    }
}
