package com.elrifen.jni.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.elrifen.jni.async.HandlerService;

/**
 * Service that follows the device position through the platform location providers (GPS and
 * network) and hands every fix to onLocationChanged(time, latitude, longitude).
 */
public abstract class LocationService extends HandlerService implements android.location.LocationListener {
    /**
     * Told of every fix the service gets, on the main thread.
     */
    public interface LocationListener {
        void onLocationChanged(long time, double latitude, double longitude);
    }

    public LocationListener listener;
    public LocationManager locationManager;
    public Location lastLocation;
    public long interval = 2 * 60 * 1000L;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        requestUpdates();
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    /**
     * Registers again with the new interval; the same interval keeps the running registration.
     */
    public final void setUpdateInterval(long millis) {
        if (interval == millis) return;
        interval = millis;
        locationManager.removeUpdates(this);
        requestUpdates();
    }

    @SuppressLint("MissingPermission")
    public final void requestUpdates() {
        try {
            for (String provider : locationManager.getAllProviders()) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
                locationManager.requestLocationUpdates(provider, interval, 0, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Log.w(tag, "Location permission missing: " + e.getMessage());
        }
    }

    @Override
    public final void onLocationChanged(Location location) {
        lastLocation = location;
        onLocationChanged(location.getTime(), location.getLatitude(), location.getLongitude());
    }

    public void onLocationChanged(long time, double latitude, double longitude) {
        if (listener != null) listener.onLocationChanged(time, latitude, longitude);
    }

    public void onGpsStateChanged(boolean working) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) onGpsStateChanged(true);
    }

    @Override
    public final void onProviderDisabled(String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) onGpsStateChanged(false);
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
