package com.elrifen.jni.bluetooth;

import java.util.ArrayList;

// Listener of BleScanner for Bluetooth adapter and discovery broadcasts
public interface ZoneListener {
    void onDeviceEnterZone(ArrayList configs);

    void onDeviceExitZone(ArrayList configs);
}
