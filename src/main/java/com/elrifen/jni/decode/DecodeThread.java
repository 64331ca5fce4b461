package com.elrifen.jni.decode;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elrifen.home.R;
import com.elrifen.jni.binding2.GatewayQrScanFragment;
import com.elrifen.jni.scan.CaptureHost;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Decodes preview frames for QR codes on its own looper; each result goes back to the capture
 * handler as decode_succeeded or decode_failed.
 */
public final class DecodeThread extends Thread {
    public final CaptureHost host;
    public final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    public final MultiFormatReader reader = new MultiFormatReader();
    public Handler handler;

    public DecodeThread(CaptureHost host) {
        this.host = host;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        reader.setHints(hints);
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.decode) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                } else if (message.what == R.id.quit) {
                    Looper.myLooper().quit();
                }
            }
        };
        handlerInitLatch.countDown();
        Looper.loop();
    }

    /**
     * The landscape frame is turned to portrait first, since the crop rect is in portrait
     * coordinates.
     */
    public void decode(byte[] data, int width, int height) {
        GatewayQrScanFragment fragment = (GatewayQrScanFragment) host;
        byte[] rotated = new byte[data.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        Rect rect = fragment.cropRect;
        Result result = null;
        try {
            PlanarYUVLuminanceSource source = rect == null
                    ? new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false)
                    : new PlanarYUVLuminanceSource(rotated, height, width, rect.left, rect.top, rect.width(), rect.height(), false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        Handler captureHandler = fragment.captureHandler;
        if (captureHandler != null) {
            if (result != null) {
                Message.obtain(captureHandler, R.id.decode_succeeded, result).sendToTarget();
            } else {
                Message.obtain(captureHandler, R.id.decode_failed).sendToTarget();
            }
        }
    }
}
