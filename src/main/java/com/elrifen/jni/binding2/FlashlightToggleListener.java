/*
 * Toggles the camera torch from the QR scan screen and updates the flashlight icon and label to
 * match. Each click reads the camera again from the fragment's camera manager. It returns without
 * doing anything when there is no camera or no flash mode, and otherwise switches between torch
 * and off.
 */
package com.elrifen.jni.binding2;

import android.hardware.Camera;
import android.view.View;

import com.elrifen.home.R;
import com.elrifen.jni.util.AppUtils;

public final class FlashlightToggleListener implements View.OnClickListener {
    public final GatewayQrScanFragment scanFragment;

    public FlashlightToggleListener(GatewayQrScanFragment scanFragment) {
        this.scanFragment = scanFragment;
    }

    @Override
    public final void onClick(View view) {
        // The fragment's cached camera is refreshed on every click, so a camera opened or released
        // since the last click is picked up. A null manager gives null.
        scanFragment.camera = scanFragment.cameraManager == null ? null : scanFragment.cameraManager.camera;
        if (scanFragment.camera == null) {
            return;
        }
        Camera.Parameters parameters = scanFragment.camera.getParameters();
        // Without flash support there is no flash mode and no torch to toggle.
        if (parameters.getFlashMode() == null) {
            return;
        }
        // Only the exact torch mode counts as on. Any other mode, such as auto, is switched to
        // torch.
        if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
            // Turning off.
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            scanFragment.camera.setParameters(parameters);
            scanFragment.lightIcon.setImageResource(R.drawable.icon_scan_flashlight);
            scanFragment.lightLabel.setText(R.string.add_flash_light_open);
            // White text with the open label marks the torch as off.
            scanFragment.lightLabel.setTextColor(AppUtils.getColor(android.R.color.white));
        } else {
            // Turning on.
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            scanFragment.camera.setParameters(parameters);
            scanFragment.lightIcon.setImageResource(R.drawable.icon_scan_flashlight);
            scanFragment.lightLabel.setText(R.string.add_flash_light_close);
            // Primary color with the close label marks the torch as on.
            scanFragment.lightLabel.setTextColor(AppUtils.getColor(R.color.afColorPrimary));
        }
    }
}
