// Stands for the phone's camera looking at a label: the preview surface appears, and the camera
// (Robolectric's shadow) delivers a preview frame (NV21, in the camera's preview size) that shows
// the label's QR code, drawn with the zxing package.
package com.elrifen.stubs;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

public final class CameraStandIn {
    private CameraStandIn() { }

    /** The window system creates the preview surface of the view. */
    public static void surfaceCreated(SurfaceView preview) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) c.surfaceCreated(holder);
    }

    /** The camera sees a label holding the text as a QR code, centred in its view. */
    public static void show(Camera camera, String text) throws WriterException {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height, side = Math.min(w, h) / 2;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, 0, w * h, (byte) 0xFF);
        Arrays.fill(frame, w * h, frame.length, (byte) 0x80);
        int left = (w - side) / 2, top = (h - side) / 2;
        for (int y = 0; y < side; y++)
            for (int x = 0; x < side; x++)
                if (qr.get(x, y)) frame[(top + y) * w + left + x] = 0;
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
