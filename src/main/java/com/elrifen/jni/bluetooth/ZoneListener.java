package com.elrifen.jni.bluetooth;

// Listener of BleScanner for Bluetooth adapter and discovery broadcasts
public interface ZoneListener {

}
