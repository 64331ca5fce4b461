package com.elrifen.jni.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

/**
 * Passes one preview frame (data, width, height) to the handler that asked for it.
 */
public final class PreviewCallback implements Camera.PreviewCallback {
    public final CameraManager cameraManager;
    public Handler previewHandler;
    public int previewMessage;

    public PreviewCallback(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point resolution = cameraManager.configuration.cameraResolution;
        Handler handler = previewHandler;
        if (resolution != null && handler != null) {
            handler.obtainMessage(previewMessage, resolution.x, resolution.y, data).sendToTarget();
            previewHandler = null;
        }
    }
}
