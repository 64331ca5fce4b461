/*
 * Runs a QR scanning loop on a Handler: it starts the camera preview and a DecodeThread, requests
 * preview frames for decoding, and reacts to the decode results. A failed decode asks for another
 * frame at once. A successful one beeps and vibrates, parses the QR text, and then either fills in
 * and advances the binding UI or shows an error dialog. state decides whether a restart may
 * request a frame, and quitSynchronously stops the preview and the decode thread.
 */
package com.elrifen.home.business.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;

import com.elrifen.home.R;
import com.elrifen.jni.binding2.GatewayQrScanFragment;
import com.elrifen.jni.binding2.QrScanStartListener;
import com.elrifen.jni.camera.AutoFocusManager;
import com.elrifen.jni.camera.CameraManager;
import com.elrifen.jni.camera.PreviewCallback;
import com.elrifen.jni.common.Triple;
import com.elrifen.jni.decode.DecodeThread;
import com.elrifen.jni.dialog.NotifyDialog;
import com.elrifen.jni.scan.BeepManager;
import com.elrifen.jni.scan.CaptureHost;
import com.elrifen.jni.util.AppUtils;
import com.google.zxing.Result;

public final class CaptureActivityHandler extends Handler {

    public final CaptureHost captureActivity;

    public final DecodeThread decodeThread;

    /**
     * Starts as SUCCESS so the restart in the constructor proceeds; DONE after quitSynchronously
     * makes any later restart do nothing.
     */
    public State state;

    public final CameraManager cameraManager;

    public enum State {
        PREVIEW,

        SUCCESS,

        DONE
    }

    public CaptureActivityHandler(CaptureHost activity,
                                  CameraManager cameraManager
                                  ) {
        this.captureActivity = activity;
        this.decodeThread = new DecodeThread(activity);
        decodeThread.start();
        state = State.SUCCESS;

        // Start ourselves capturing previews and decoding.
        this.cameraManager = cameraManager;
        // Under the camera manager's lock, the previewing flag keeps an already running preview
        // from being started twice, and autofocus is created together with the preview.
        synchronized (cameraManager) {
            Camera camera = cameraManager.camera;
            if (camera != null && !cameraManager.previewing) {
                camera.startPreview();
                cameraManager.previewing = true;
                cameraManager.autoFocusManager = new AutoFocusManager(cameraManager.camera);
            }
        }
        restartPreviewAndDecode();
    }

    @Override
    public final void handleMessage(Message message) {
        int what = message.what;
        if (what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            message.getData();

            Result result = (Result) message.obj;
            // captureActivity must be a GatewayQrScanFragment, or this cast throws
            // ClassCastException.
            GatewayQrScanFragment fragment = (GatewayQrScanFragment) captureActivity;
            fragment.onDecoded();
            BeepManager beepManager = fragment.beepManager;
            synchronized (beepManager) {
                if (beepManager.playBeep) {
                    MediaPlayer mediaPlayer = beepManager.mediaPlayer;
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                }
                ((Vibrator) beepManager.activity.getSystemService("vibrator")).vibrate(200L);
            }

            // The QR text holds one "key=value" entry per line
            String text = result.getText();
            Triple qrInfo;
            if (!TextUtils.isEmpty(text)) {
                qrInfo = new Triple();
                // Each line is checked against all three prefixes, and a later duplicate
                // overwrites an earlier one; for example "did=A1\nV=x\nM=p" yields first "A1",
                // second "x" and third "p".
                for (String line : text.split("\\n")) {
                    if (line.startsWith("did=")) {
                        qrInfo.first = line.substring(4);
                    }
                    if (line.startsWith("V=")) {
                        qrInfo.second = line.substring(2);
                    }
                    if (line.startsWith("M=")) {
                        qrInfo.third = line.substring(2);
                    }
                }
                // did and V are required, but M is optional, so setPassword may receive null.
                if (TextUtils.isEmpty((String) qrInfo.first) || TextUtils.isEmpty((String) qrInfo.second)) {
                    qrInfo = null;
                }
            } else {
                qrInfo = null;
            }
            // The code is accepted only when V equals the app_vendor string; otherwise the dialog
            // shows the raw QR text.
            if (qrInfo != null && TextUtils.equals((String) qrInfo.second, AppUtils.getString(R.string.app_vendor))) {
                fragment.ui.setDeviceId((String) qrInfo.first);
                fragment.ui.setPassword((String) qrInfo.third);
                fragment.ui.nextStep();
            } else {
                new NotifyDialog(fragment.getActivity(), AppUtils.getString(R.string.binding_gateway_scan_error), text, new QrScanStartListener(fragment))
                        .show();
            }
        } else if (what == R.id.decode_failed) {
            // We're decoding as fast as possible, so when one decode fails, start another.
            state = State.PREVIEW;
            // The state is set directly instead of going through restartPreviewAndDecode, which
            // acts only from SUCCESS. The latch wait makes sure the decode thread's handler exists
            // before a frame is requested; an interrupt ends the wait early, and the request goes
            // ahead anyway.
            try {
                decodeThread.handlerInitLatch.await();
            } catch (InterruptedException e) {
                // continue
            }
            cameraManager.requestPreviewFrame(decodeThread.handler);
        } else if (what == R.id.return_scan_result) {
            Intent intent = (Intent) message.obj;
            ((GatewayQrScanFragment) captureActivity).ui.nextStep();
        }
    }

    public void quitSynchronously() {
        // Setting DONE first makes any later restart skip its frame request.
        state = State.DONE;
        synchronized (cameraManager) {
            AutoFocusManager autoFocusManager = cameraManager.autoFocusManager;
            if (autoFocusManager != null) {
                autoFocusManager.stop();
                cameraManager.autoFocusManager = null;
            }
            Camera camera = cameraManager.camera;
            if (camera != null && cameraManager.previewing) {
                camera.stopPreview();
                PreviewCallback previewCallback = cameraManager.previewCallback;
                // Clearing the callback's handler and message detaches the preview frames from the
                // decode thread.
                previewCallback.previewHandler = null;
                previewCallback.previewMessage = 0;
                cameraManager.previewing = false;
            }
        }
        try {
            decodeThread.handlerInitLatch.await();
        } catch (InterruptedException e) {
            // continue
        }
        // After the quit message, the join waits at most 500 ms for the decode thread to end.
        Message quit = Message.obtain(decodeThread.handler, R.id.quit);
        quit.sendToTarget();
        try {
            // Wait at most half a second
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }

        // Be absolutely sure we don't send any queued up messages
        removeMessages(R.id.decode_succeeded);
        // Removing the messages after the join drops results the decode thread posted before it
        // quit.
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        // Acting only from SUCCESS means a restart while a frame is already pending (PREVIEW) does
        // not request a second one.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            try {
                decodeThread.handlerInitLatch.await();
            } catch (InterruptedException e) {
                // continue
            }
            cameraManager.requestPreviewFrame(decodeThread.handler);
        }
    }

}
