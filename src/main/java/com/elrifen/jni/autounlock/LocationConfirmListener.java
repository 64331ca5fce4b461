/*
 * Ends the location screen with RESULT_OK, returning the map fragment's current position as
 * latitude and longitude extras together with a fixed radius.
 */
package com.elrifen.jni.autounlock;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.autounlock.KdsLockAutoUnlockLocationActivity;
import com.google.android.gms.maps.model.LatLng;

public final class LocationConfirmListener implements View.OnClickListener {

    public final KdsLockAutoUnlockLocationActivity activity;

    public LocationConfirmListener(KdsLockAutoUnlockLocationActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View v) {
        // The fragment's position must be set before confirming, or reading latitude throws
        // NullPointerException.
        LatLng latLng = activity.mapFragment.position;
        Intent intent = new Intent();
        intent.putExtra("OutputLatitude", latLng.latitude);
        intent.putExtra("OutputLongitude", latLng.longitude);
        // Always 200, whatever the map state.
        intent.putExtra("OutputRadius", 200);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
