/*
 * Shows a Google map for picking or viewing the coordinate where auto unlock triggers. With the
 * "First" argument, it starts LocationService if no instance exists, polls every 500 ms until the
 * instance appears, and registers itself as the listener. On the first reported fix it places a
 * draggable marker there and stops the service. Otherwise it centres on the input coordinates:
 * editable mode gives a draggable marker, and read-only mode draws a fixed marker with a radius
 * circle. position holds the chosen coordinate and is changed by drags, fixes and updateLocation,
 * while callback.onMapPrepared tells the host the map is set up.
 */
package com.elrifen.home.ui.autounlock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrifen.home.R;
import com.elrifen.home.business.location.LocationService;
import com.elrifen.jni.async.ChunkedLogger;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.IconUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A {@link Fragment} to allow user to select the coordinate to trigger auto unlock when reaching.
 */
public class AutoUnlockLocationFragment extends LocationFragment
    implements OnMapReadyCallback, LocationService.LocationListener {
    /**
     * Assigned in onMapReady and null before that, which updateLocation checks.
     */
    public GoogleMap map;
    /**
     * marker and circle are assigned only by drawMarkerAndCircle; the draggable marker that
     * mapSetupTask adds is not kept in them.
     */
    public Marker marker;
    public Circle circle;

    public double inputLatitude;
    public double inputLongitude;
    public double inputRadius;

    public Bundle args;
    /**
     * The current chosen coordinate, which the host can read after drags or location fixes replace
     * it.
     */
    public LatLng position;

    /**
     * Zooms to level 17 on position, adds a draggable marker there, copies each drag's end point
     * into position, and then notifies the host.
     */
    public final Runnable mapSetupTask = new Runnable() {
        @Override
        public final void run() {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                position, 17.0f));

            MarkerOptions options = new MarkerOptions()
                .position(new LatLng(position.latitude, position.longitude))
                .title(AppUtils.getString(R.string.lock_auto_unlock_location_marker))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.auto_location))
                .anchor(0.5f, 0.5f)
                .draggable(true)
                .flat(true);
            map.addMarker(options);

            map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                @Override
                public final void onMarkerDragStart(Marker marker) { }

                @Override
                public final void onMarkerDrag(Marker marker) { }

                @Override
                public final void onMarkerDragEnd(Marker marker) {
                    // A drag only moves the stored coordinate; no circle is redrawn here.
                    position = marker.getPosition();
                }
            });

            callback.onMapPrepared();
        }
    };

    /**
     * If the service instance exists, this fragment becomes its listener. If not, the task
     * reschedules itself every 500 ms until the instance appears or onDestroyViewSafe removes it
     * from the main handler.
     */
    public final Runnable locationWaitTask = new Runnable() {
        @Override
        public final void run() {
            LocationService serviceInstance
                = LocationService.getInstance();
            if (serviceInstance != null) {
                LocationService.getInstance().listener = AutoUnlockLocationFragment.this;
            }
            else {
                // service not started yet, retry later
                ChunkedLogger.runDelayedOnMain(500L, this);
            }
        }
    };

    /**
     * Draws a non-draggable dot marker and a borderless translucent circle whose radius is in
     * metres, and stores both so updateLocation can move or replace them.
     */
    public final void drawMarkerAndCircle(LatLng location, double radius) {
        MarkerOptions markerOptions = new MarkerOptions()
            .position(new LatLng(location.latitude, location.longitude))
            .title(AppUtils.getString(R.string.lock_auto_unlock_location_marker))
            .icon(IconUtils.getBitmapDescriptor(R.drawable.primary_dot_16))
            .anchor(0.5f, 0.5f)
            .flat(true);
        marker = map.addMarker(markerOptions);

        CircleOptions circleOptions = new CircleOptions()
            .center(location)
            .radius(radius)
            .fillColor(AppUtils.getColor(R.color.afColorPrimaryTiny))
            .strokeColor(Color.TRANSPARENT)
            .strokeWidth(2.0f);
        circle = map.addCircle(circleOptions);
    }

    @Override
    public final void onAttachContext(Context context) {
        // A missing arguments bundle throws IllegalArgumentException.
        args = getArguments();
        if (args == null) {
            throw new IllegalArgumentException("Missing input arguments!");
        }

        inputLatitude = args.getDouble("InputLatitude", 0);
        inputLongitude = args.getDouble("InputLongitude", 0);
        // Missing coordinates default to 0, 0, and a missing radius defaults to 200 metres.
        inputRadius = args.getDouble("InputRadius", 200.0);
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        if (args.getBoolean("First", false)) {
            // The instance check and the start happen under the same class lock that guards the
            // stopSelf calls below.
            synchronized (LocationService.class) {
                if (LocationService.instance == null) {
                    Context context = SessionApplication.instance;
                    context.startService(new Intent(context, LocationService.class));
                }
            }

            // The first check waits 500 ms, giving the started service time to create its
            // instance.
            ChunkedLogger.runDelayedOnMain(500L, locationWaitTask);
        }
        else {
            position = new LatLng(inputLatitude, inputLongitude);
            // Editable mode enables gestures and uses the draggable marker at zoom 17. Read-only
            // mode disables gestures, zooms to 15 and draws the fixed marker with a circle of
            // inputRadius.
            if (args.getBoolean("Editable", false)) {
                map.getUiSettings().setZoomGesturesEnabled(true);
                map.getUiSettings().setScrollGesturesEnabled(true);

                ChunkedLogger.runOnMain(mapSetupTask);
            }
            else {
                map.getUiSettings().setZoomGesturesEnabled(false);
                map.getUiSettings().setScrollGesturesEnabled(false);

                map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    position, 15.0f));
                drawMarkerAndCircle(position, inputRadius);
                callback.onMapPrepared();
            }
        }
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.intl_fragment_auto_unlock_location, container, false);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
            .findFragmentById(R.id.view_auto_unlock_map);
        // An existing child map fragment is reused; otherwise a new one without the map toolbar is
        // created and committed.
        if (mapFragment == null) {
            GoogleMapOptions googleMapOptions = new GoogleMapOptions();
            googleMapOptions.mapToolbarEnabled(false);
            mapFragment = SupportMapFragment.newInstance(googleMapOptions);
            FragmentManager childFragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.view_auto_unlock_map, mapFragment);
            fragmentTransaction.commit();
        }

        // onMapReady is called later, once the map is available.
        mapFragment.getMapAsync(this);

        return rootView;
    }

    @Override
    public final void onDestroyViewSafe() {
        // The pending poll is cancelled first, so no listener is registered after the view is
        // gone; then any running service is stopped.
        ChunkedLogger.mainHandler.removeCallbacks(locationWaitTask);

        synchronized (LocationService.class) {
            LocationService serviceInstance = LocationService.getInstance();
            if (serviceInstance != null) {
                serviceInstance.stopSelf();
            }
        }
    }

    @Override
    public final void onLocationChanged(long timestamp, double latitude, double longitude) {
        // The first fix becomes position. mapSetupTask is posted to the main thread to put the
        // marker there, and the service is stopped afterwards.
        position = new LatLng(latitude, longitude);
        ChunkedLogger.runOnMain(mapSetupTask);

        // stop the foreground service.
        synchronized (LocationService.class) {
            LocationService serviceInstance = LocationService.getInstance();
            if (serviceInstance != null) {
                serviceInstance.stopSelf();
            }
        }
    }

    /**
     * Updates the position for the fragment's map view.
     */
    public final void updateLocation(double latitude, double longitude, double radius) {
        // Calls that arrive before the map is ready are ignored.
        if (map == null) {
            return;
        }

        position = new LatLng(latitude, longitude);
        boolean editable = args.getBoolean("Editable", false);
        // Zoom matches onMapReady: 17 when editable and 15 when read-only.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(
            position, editable ? 17.0f : 15.0f));

        if (marker != null && circle != null) {
            // Exact double comparison. With an old radius of 200.0 and a new radius of 200.0, the
            // marker and circle just move. With a new radius of 250.0, both are removed and
            // redrawn.
            if (circle.getRadius() == radius) {
                marker.setPosition(position);
                circle.setCenter(position);
                return;
            }
            marker.remove();
            circle.remove();
        }

        // Also reached when nothing was drawn yet, as in editable mode, where only mapSetupTask's
        // untracked marker exists.
        drawMarkerAndCircle(position, radius);
    }
}
