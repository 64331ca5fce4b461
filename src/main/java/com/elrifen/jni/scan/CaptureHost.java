package com.elrifen.jni.scan;

/**
 * Screen that shows the camera preview and receives the decoded QR code.
 */
public interface CaptureHost {
}
