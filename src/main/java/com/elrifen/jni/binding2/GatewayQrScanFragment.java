/*
 * QR scanning step for gateway binding: it asks for the camera permission, then runs a preview and
 * a decode handler over a SurfaceView. Two flags drive start and stop: resumed becomes true only
 * once permission is granted, and surfaceReady follows the surface callbacks. Opening the camera
 * needs both, so whichever comes last (permission grant, resume or surface creation) calls
 * initCamera. Pause stops the handler, battery monitor, sensors and camera, and resume starts
 * scanning again on a fresh CameraManager.
 */
package com.elrifen.jni.binding2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrifen.home.R;
import com.elrifen.home.business.zxing.CaptureActivityHandler;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.jni.camera.CameraManager;
import com.elrifen.jni.scan.BatteryMonitor;
import com.elrifen.jni.scan.BeepManager;
import com.elrifen.jni.scan.CaptureHost;
import com.elrifen.jni.scan.SensorHelper;
import com.elrifen.jni.util.PermissionChecker;

import java.io.IOException;

public class GatewayQrScanFragment extends BaseGatewayBindingFragment
        implements SurfaceHolder.Callback, CaptureHost
{
    public static final int    SCAN_INDEX = 0;

    public Camera                  camera;
    public CameraManager           cameraManager;
    /**
     * Region of the camera frame that matches cropView, set by updateCropRect. It stays null until
     * the camera first opens.
     */
    public Rect                    cropRect                = null;
    public ConstraintLayout        containerLayout;
    public RelativeLayout          cropView;
    public SurfaceView             previewView             = null;
    public BatteryMonitor          batteryMonitor;
    public SensorHelper            sensorHelper;
    public BeepManager             beepManager;
    public boolean                 surfaceReady            = false;
    /**
     * True only after the camera permission was granted; reset to false each time the view is
     * built.
     */
    public boolean                 resumed                 = false;
    public TextView                lightLabel;
    public ImageView               lightIcon;

    public CaptureActivityHandler  captureHandler;

    public final void showCameraError()
    {
        // Pressing OK and cancelling the dialog both leave the flow through ui.onExit.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("Camera error");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) { ui.onExit(); }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) { ui.onExit(); }
        });
        builder.show();
    }

    public final void initCamera(SurfaceHolder surfaceHolder)
    {
        if (surfaceHolder == null)
        {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        CameraManager controller = cameraManager;
        boolean open;
        // The open check reads the manager's camera under the manager's lock and returns early. A
        // repeat call therefore neither reopens the camera nor replaces the handler.
        synchronized (controller)
        {
            open = controller.camera != null;
        }
        if (open)
        {
            return;
        }
        try
        {
            cameraManager.openDriver(surfaceHolder);
            // The handler is created only when none exists, bound to the current manager.
            if (null == captureHandler)
            {
                captureHandler = new CaptureActivityHandler(this, cameraManager);
            }
            updateCropRect();
        }
        catch (IOException ioe)
        {
            // I/O and runtime failures while opening both end in the error dialog.
            showCameraError();
        }
        catch (RuntimeException e)
        {
            showCameraError();
        }
    }

    public final void updateCropRect()
    {
        // Maps cropView's window rectangle into camera pixels: the camera's y scales against
        // container width and x against container height. With a 540x960 container and a 1920x1080
        // resolution, a crop left of 135 gives 135*1080/540 = 270. A top of 240 gives 240*1920/960
        // = 480.
        Point cameraResolution = cameraManager.configuration.cameraResolution;

        int[] location = new int[2];
        cropView.getLocationInWindow(location);

        int cropLeft = location[0];
        int cropTop = location[1];
        int statusHeight = 0;
        int resourceId = getActivity().getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            statusHeight = getActivity().getResources().getDimensionPixelSize(resourceId);
        }
        // Window coordinates include the status bar, so its height is taken off the top when the
        // system resource exists.
        cropTop -= statusHeight;
        int cropWidth = cropView.getWidth();
        int cropHeight = cropView.getHeight();

        int containerWidth = containerLayout.getWidth();
        int containerHeight = containerLayout.getHeight();

        // Needs laid-out views: a container width or height of 0 makes this integer division throw
        // ArithmeticException.
        int x = cropLeft * cameraResolution.y / containerWidth;
        int y = cropTop * cameraResolution.x / containerHeight;

        int width = cropWidth * cameraResolution.y / containerWidth;
        int height = cropHeight * cameraResolution.x / containerHeight;

        cropRect = new Rect(x, y, width + x, height + y);
    }

    public final void startScanning()
    {
        // A new controller on each start; the old handler is stopped and the old camera released
        // first, so initCamera can open it again and builds a handler bound to it.
        if (captureHandler != null)
        {
            captureHandler.quitSynchronously();
        }
        if (cameraManager != null)
        {
            cameraManager.closeDriver();
        }
        cameraManager = new CameraManager(SessionApplication.instance);

        captureHandler = null;
        if (surfaceReady)
        {
            initCamera(previewView.getHolder());
        }
        else
        {
            previewView.getHolder().addCallback(this);
        }
        // The battery receiver is registered at most once, guarded by the registered flag under
        // the monitor's lock. The monitor is then started again.
        BatteryMonitor monitor = batteryMonitor;
        synchronized (monitor)
        {
            if (!monitor.registered)
            {
                monitor.context.registerReceiver(monitor.receiver,
                        new IntentFilter("android.intent.action.BATTERY_CHANGED"));
                monitor.registered = true;
            }
            monitor.start();
        }
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container)
    {
        View root = inflater.inflate(R.layout.fragment_binding_gateway_qr_code_scan, container,
                false);

        previewView = root.findViewById(R.id.capture_preview);
        containerLayout = root.findViewById(R.id.capture_container);
        cropView = root.findViewById(R.id.capture_crop_view);
        ImageView scanLine = root.findViewById(R.id.capture_scan_line);

        // The scan line slides from the top to 90% of the parent's height over 2 s, then back,
        // forever.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                                                              Animation.RELATIVE_TO_PARENT, 0.0f,
                                                              Animation.RELATIVE_TO_PARENT, 0.0f,
                                                              Animation.RELATIVE_TO_PARENT, 0.9f);
        animation.setDuration(2000L);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        scanLine.startAnimation(animation);

        ConstraintLayout lightLayout = root.findViewById(R.id.lyt_light);
        lightLayout.setOnClickListener(new FlashlightToggleListener(this));
        lightIcon = root.findViewById(R.id.img_light);
        lightLabel = root.findViewById(R.id.txt_light);

        Button btn_manual_input = root.findViewById(R.id.btn_binding_manual_input);
        btn_manual_input.setOnClickListener(new ConfirmClickListener(this));

        batteryMonitor = new BatteryMonitor(getActivity());
        sensorHelper = new SensorHelper(getActivity());
        beepManager = new BeepManager(getActivity());
        resumed = false;

        // Scanning starts once the camera may be used.
        PermissionChecker permissionChecker = new PermissionChecker(this, results -> {
            // A denial leaves resumed false, so later resumes and surface events never open the
            // camera.
            if (Boolean.TRUE.equals(results.get(Manifest.permission.CAMERA))) {
                resumed = true;
                startScanning();
            }
        });
        permissionChecker.checkPermissions(true, Manifest.permission.CAMERA);

        return root;
    }

    /**
     * A code was read: the idle timeout starts again.
     */
    public final void onDecoded()
    {
        batteryMonitor.start();
    }

    public final void stopScanning()
    {
        // Stops the decode handler before the camera closes, and unregisters the battery receiver
        // only if it was registered.
        if (captureHandler != null)
        {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        BatteryMonitor monitor = batteryMonitor;
        synchronized (monitor)
        {
            monitor.cancel();
            if (monitor.registered)
            {
                monitor.context.unregisterReceiver(monitor.receiver);
                monitor.registered = false;
            }
        }
        sensorHelper.close();
        // cameraManager exists here: onPauseSafe calls this only when resumed, and resumed is set
        // just before startScanning creates the manager.
        cameraManager.closeDriver();
        // If the surface never arrived, the callback added for it is still pending, so it is
        // removed.
        if (!surfaceReady)
        {
            previewView.getHolder().removeCallback(this);
        }
    }

    @Override
    public final void onDestroyViewSafe()
    {
        // Cancels the battery monitor when the view goes away; its receiver is removed only by
        // stopScanning.
        batteryMonitor.cancel();
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder)
    {
        // Only the first creation after a destroy counts. The camera opens here only if permission
        // was already granted; otherwise startScanning opens it later.
        if (!surfaceReady)
        {
            surfaceReady = true;
            if (resumed)
            {
                initCamera(holder);
            }
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder)
    {
        surfaceReady = false;
    }

    @Override
    public final void onPauseSafe()
    {
        if (resumed)
        {
            stopScanning();
        }
    }

    @Override
    public final void onResumeSafe()
    {
        // A surface lost while paused needs the callback again so surfaceCreated can open the
        // camera.
        if (!surfaceReady)
        {
            previewView.getHolder().addCallback(this);
        }

        if (resumed)
        {
            startScanning();
        }
    }
}
