/*
 * Scans a QR code from the camera preview to learn the gateway's SSID, then requests a bind token
 * before advancing the flow. Camera permission is checked when the view is built, and scanning
 * starts once it is granted. Scanning follows resume and pause. Each start builds a fresh
 * CameraManager and opens the camera at once if the preview surface exists, or later in
 * surfaceCreated. The capture handler calls handleResult, which stops scanning and decodes the
 * text. Invalid text or a failed token request restarts scanning, while a camera error leads back
 * out of the flow.
 */
package com.elrifen.home.ui.add.gateway;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.app.MyApplication;
import com.elrifen.home.base.ResultCallback2;
import com.elrifen.home.business.qrcode.QrDecoder;
import com.elrifen.home.business.zxing.CaptureActivityHandler;
import com.elrifen.home.business.zxing.CaptureView;
import com.elrifen.home.business.zxing.InactivityTimer;
import com.elrifen.home.business.zxing.ScanLifecycle;
import com.elrifen.home.business.zxing.camera.CameraManager;
import com.elrifen.home.util.LogUtil;
import com.elrifen.home.util.SnackbarUtil;
import com.elrifen.home.widget.MessageDialog;
import com.elrifen.home.widget.PermissionDialog;
import com.google.zxing.Result;

import java.io.IOException;

public class QRCodeScannerFragment extends AddGatewayFragment implements SurfaceHolder.Callback, CaptureView {

    /**
     * Created once per open camera in openCamera and returned by getHandler; it is null whenever
     * no scan session is running.
     */
    private CaptureActivityHandler captureHandler;
    private ScanLifecycle scanLifecycle;
    private InactivityTimer inactivityTimer;
    private CameraManager cameraManager;
    private SurfaceView preview = null;
    /**
     * Crop area of the preview, mapped into the camera's screen-resolution space by
     * calculateCropRect; it stays null until the camera has opened once.
     */
    private Rect cropRect = null;
    /**
     * Tracks whether the preview surface currently exists. It decides whether the camera opens now
     * or waits for surfaceCreated.
     */
    private boolean surfaceReady = false;
    private boolean cameraPermitted = false;

    private ConstraintLayout container;
    private RelativeLayout cropView;

    private ConstraintLayout lightButton;
    private ImageView lightIcon;
    private TextView lightText;
    private Camera camera;

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup group) {
        View layout = inflater.inflate(R.layout.fragment_binding_gateway_qr_code_scan, group, false);

        preview = layout.findViewById(R.id.capture_preview);
        container = layout.findViewById(R.id.capture_container);
        cropView = layout.findViewById(R.id.capture_crop_view);
        ImageView scanLine = layout.findViewById(R.id.capture_scan_line);
        // The scan line slides from the top of its parent down to 90% of its height, then
        // reverses, repeating without end.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.9f);
        animation.setDuration(2000);
        animation.setRepeatCount(-1);
        animation.setRepeatMode(Animation.REVERSE);
        scanLine.startAnimation(animation);
        lightButton = layout.findViewById(R.id.lyt_light);
        lightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is read from the current manager on each tap, because startScanning
                // replaces the manager.
                camera = cameraManager == null ? null : cameraManager.camera;
                if (camera == null) return;
                Camera.Parameters parameters = camera.getParameters();
                // A null flash mode is treated as no flash support, and the tap does nothing.
                if (parameters.getFlashMode() == null) return;
                // Toggles between torch and off: when the torch is on it turns off, and any other
                // mode switches to torch. The text and colour are updated to show what the next
                // tap will do.
                if(parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    lightIcon.setImageResource(R.drawable.icon_scan_flashlight);
                    lightText.setText(R.string.add_flash_light_open);
                    lightText.setTextColor(LogUtil.getColor(android.R.color.white));
                } else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                    lightIcon.setImageResource(R.drawable.icon_scan_flashlight);
                    lightText.setText(R.string.add_flash_light_close);
                    lightText.setTextColor(LogUtil.getColor(R.color.afColorPrimary));
                }
            }
        });
        // These are assigned after the click listener is set, but the listener reads them only
        // when tapped, by which time this method has finished.
        lightIcon = layout.findViewById(R.id.img_light);
        lightText = layout.findViewById(R.id.txt_light);
        scanLifecycle = new ScanLifecycle(getActivity());
        inactivityTimer = new InactivityTimer(getActivity());
        // When permission is not yet granted, this stays false, and onPermissionResult starts
        // scanning later. Dismissing the permission dialog leaves the flow.
        cameraPermitted = checkPermission(Manifest.permission.CAMERA,
                new PermissionDialog(getActivity(), Manifest.permission.CAMERA, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gatewayUi.goBack();
            }
        }));

        return layout;
    }

    @Override
    public final void handleResult(final Result result) {
        // Stopping first closes the camera and handler, so no second result can arrive while this
        // one is handled or the dialog is open.
        stopScanning();
        inactivityTimer.onActivity();
        String text = result.getText();
        new StringBuilder().append("We scan recive the text is \"").append(text).append("\"");
        // An empty or null decode result means the QR text does not carry a usable SSID.
        String ssid = QrDecoder.decode(text);
        if (TextUtils.isEmpty(ssid)) {
            // Scan result invalid
            MessageDialog dialog = new MessageDialog(getActivity(), text, LogUtil.getText(R.string.binding_gateway_scan_error), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry
                    startScanning();
                }
            });
            dialog.show();
            return;
        }
        // Do next part: check token
        gatewayUi.setSsid(ssid);
        loadingDialog.show();
        requestBindToken(new ResultCallback2() {
            @Override
            public void onFail(Object data) {
                loadingDialog.dismiss();
                SnackbarUtil.showText(layout, R.string.binding_gateway_failed_token);
                // Scanning restarts after a token failure so the user can try another scan without
                // leaving the page.
                startScanning();
            }

            @Override
            public void onSucc(Object data) {
                loadingDialog.dismiss();
                gatewayUi.goNext();
            }
        });
    }

    @Override
    public final void onPermissionResult(String permission, boolean granted) {
        // Results for any other permission are ignored here.
        if (!permission.equals(Manifest.permission.CAMERA)) return;
        if (granted) {
            cameraPermitted = true;
            startScanning();
        } else {
            gatewayUi.goBack();
        }
    }

    private void openCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            // Reached only if a caller passes no holder; both callers pass the preview surface's
            // holder.
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Opening an already-open manager is skipped, so a resume and a surfaceCreated arriving
        // close together cannot open the camera twice.
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.open(surfaceHolder);
            if (captureHandler == null) {
                captureHandler = new CaptureActivityHandler(this, cameraManager);
            }
            // The crop rect is computed only after the camera opens, because it needs the camera
            // config's screen resolution.
            calculateCropRect();
        } catch (IOException ioe) {
            // I/O and runtime failures from opening the camera both end in the same dialog, which
            // leaves the flow.
            showCameraError();
        } catch (RuntimeException e) {
            showCameraError();
        }
    }

    private void startScanning() {
        // A new manager and handler are made each time, so state from a paused session is not
        // reused; a session still open is closed first.
        if (captureHandler != null) captureHandler.quitSynchronously();
        if (cameraManager != null) cameraManager.close();
        cameraManager = new CameraManager(MyApplication.getContext());
        captureHandler = null;

        // With the surface already present, the camera opens now; otherwise the callback opens it
        // from surfaceCreated.
        if (surfaceReady) {
            openCamera(preview.getHolder());
        } else {
            preview.getHolder().addCallback(this);
        }
        scanLifecycle.onResume();
    }

    private void stopScanning() {
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        scanLifecycle.onPause();
        inactivityTimer.close();
        cameraManager.close();
        // The callback is removed only while a surface is still pending, so a surface that is
        // ready keeps its registration.
        if (!surfaceReady) preview.getHolder().removeCallback(this);
    }

    @Override
    public final void onDestroyViewing() {
        scanLifecycle.cancel();
    }

    @Override
    public final void onResuming() {
        // Re-registers for surface events when the surface was destroyed while paused, so a new
        // surface reopens the camera.
        if (!surfaceReady) preview.getHolder().addCallback(this);
        if (cameraPermitted) startScanning();
    }

    @Override
    public final void onPausing() {
        if (cameraPermitted) stopScanning();
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Only the first creation after a destroy acts, and the camera opens only once permission
        // is granted.
        if (!surfaceReady) {
            surfaceReady = true;
            if (cameraPermitted) openCamera(surfaceHolder);
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing this makes the next start wait for surfaceCreated instead of opening the camera
        // on a surface that is gone.
        surfaceReady = false;
    }

    @Override
    public final CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public final void finish() {
        gatewayUi.goBack();
    }

    @Override
    public final Rect getCropRect() {
        return cropRect;
    }

    @Override
    public final Handler getHandler() {
        return captureHandler;
    }

    /**
     * Maps the crop view from window pixels into camera resolution. Vertical values scale by
     * screenResolution.x over container height, and horizontal values scale by screenResolution.y
     * over container width.
     */
    private void calculateCropRect() {
        // We need to calculate the coordinates of the crop view to screen resolution
        Point screenResolution = cameraManager.cameraConfig.screenResolution;
        int left, top, width, height;
        int[] position = new int[2];

        cropView.getLocationInWindow(position);  // Get position
        left = position[0];
        top = position[1] - getStatusBarHeight();
        width = cropView.getWidth();
        height = cropView.getHeight();

        int containerWidth = container.getWidth();
        int containerHeight = container.getHeight();

        // Example: with a window position of (140, 700), a 60 px status bar, an 800x800 crop view,
        // a 1080x1800 container and a resolution of (1920, 1080), top = 640*1920/1800 = 682, left
        // = 140, width = 800 and height = 853. Multiplying before dividing limits the loss from
        // integer truncation.
        top = top * screenResolution.x / containerHeight;
        left = left * screenResolution.y / containerWidth;
        width = width * screenResolution.y / containerWidth;
        height = height * screenResolution.x / containerHeight;

        cropRect = new Rect(left, top, left + width, top + height);
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns its pixel size, or 0
     * when the identifier is not found.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = this.getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = this.getActivity().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void showCameraError() {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(getString(R.string.app_name));
        b.setMessage("Camera error");

        DialogInterface.OnClickListener r = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both the OK button and cancelling the dialog call finish, so a camera error
                // always leads back out of the scan page.
                finish();
            }
        };
        b.setPositiveButton("OK", r);
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        b.show();
    }

}
