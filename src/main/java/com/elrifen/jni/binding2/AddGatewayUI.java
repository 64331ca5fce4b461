package com.elrifen.jni.binding2;

import com.elrifen.jni.binding.HotspotBindingView;

import java.util.ArrayList;

/**
 * Host contract the binding fragments cast their activity to on attach.
 */
public interface AddGatewayUI extends HotspotBindingView
{
    /** Shows the screen of the following step. */
    void nextStep();

    String getGatewayId();

    void setDeviceId(String deviceId);

    /** Automatic AP connect failed: offers the manual connect screen (Wi-Fi settings when true). */
    void showConnectFailed(boolean wifiSettings);

    /** Starts the flow again from its first step. */
    void restartBinding();

    /** Switches from the QR scanner to manual input of the serial number. */
    void confirmScan(Boolean manual);

    void showAssignResult(ArrayList successList, ArrayList failList);

    void finishBinding();

    void onExit();
}
