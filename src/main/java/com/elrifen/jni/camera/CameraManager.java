package com.elrifen.jni.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.elrifen.home.R;

import java.io.IOException;

/**
 * Owns the camera used for QR scanning: opens it on a preview surface and hands single preview
 * frames to a decoder. Callers lock on this object around its fields.
 */
public final class CameraManager {
    public final Context context;
    public final Configuration configuration = new Configuration();
    public final PreviewCallback previewCallback = new PreviewCallback(this);
    public Camera camera;
    public boolean previewing;
    public AutoFocusManager autoFocusManager;

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Preview size of the opened camera, in the camera's landscape orientation.
     */
    public static final class Configuration {
        public Point cameraResolution;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("No camera");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        // The screen is portrait while the sensor is landscape.
        theCamera.setDisplayOrientation(90);
        Camera.Size size = theCamera.getParameters().getPreviewSize();
        configuration.cameraResolution = new Point(size.width, size.height);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * The next preview frame is sent to the handler as an R.id.decode message.
     */
    public synchronized void requestPreviewFrame(Handler handler) {
        if (camera != null && previewing) {
            previewCallback.previewHandler = handler;
            previewCallback.previewMessage = R.id.decode;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }
}
