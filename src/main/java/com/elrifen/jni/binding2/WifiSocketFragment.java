/*
 * Hotspot input screen that switches to manual entry whenever the gateway socket channel is not
 * connected. It sets up no stepper.
 */
package com.elrifen.jni.binding2;

import com.elrifen.home.ui.add.IAPTransceiverUI;
import com.elrifen.jni.binding.HotspotInputBase;

public class WifiSocketFragment extends HotspotInputBase {

    @Override
    public final boolean isManualInput() {
        IAPTransceiverUI.Channel channel = IAPTransceiverUI.Channel.socket;
        return !isChannelConnected(channel);
    }

    @Override
    public final void initStepper() {}
}
