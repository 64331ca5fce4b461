/*
 * A debug screen comparing a lock's stored auto-unlock location with the phone's latest fix.
 * initViews loads the lock named by the "LockID" extra, shows its coordinates and radius, and
 * requests the map. onMapReady draws the lock's marker and radius circle when auto unlock is
 * enabled, shows AutoUnlockService's last location, and registers this activity as that service's
 * listener. Each fix is copied into time, latitude and longitude, and updateTask is posted to
 * render the values, the distance and a "me" marker. releaseResources detaches the listener.
 */
package com.elrifen.home.ui.autounlock;

import android.graphics.Color;
import android.location.Location;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.business.smartlock.AutoUnlockService;
import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.location.LocationService;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.IconUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.TimeZone;

/**
 * A screen to show location information for debugging purpose.
 */
public class LocationDebugActivity extends BaseTaskActivity
    implements OnMapReadyCallback, LocationService.LocationListener {
    public KdsLock lock;
    public GoogleMap map;

    public Marker meMarker;

    public TextView timeView;
    public TextView latitudeView;
    public TextView longitudeView;
    public TextView distanceView;

    /**
     * The latest fix, written by onMapReady and onLocationChanged and read by updateTask when it
     * runs; a fix arriving before the task runs overwrites the values.
     */
    public long time;
    public double latitude;
    public double longitude;

    /**
     * Shows the fix time in the default time zone, the raw coordinates and the distance in metres
     * from the lock's stored location. It creates the "me" marker on the first run and only moves
     * it afterwards.
     */
    public final Runnable updateTask = new Runnable() {
        @Override
        public final void run() {
            timeView.setText(AppUtils.formatTime(time, "MMM.dd HH:mm:ss", TimeZone.getDefault()));
            latitudeView.setText(String.valueOf(latitude));
            longitudeView.setText(String.valueOf(longitude));

            // Location.distanceBetween writes the distance into element 0, so a one-element array
            // is enough when bearings are not needed.
            float[] distance = new float[1];
            Location.distanceBetween(lock.getLatitude(), lock.getLongitude(),
                latitude, longitude, distance);
            distanceView.setText(String.valueOf(distance[0]));

            LatLng latLng = new LatLng(latitude, longitude);
            if (meMarker == null) {
                meMarker = map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(getResources().getString(R.string.me_about))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_me_color))
                    .anchor(0.5f, 0.5f)
                    .flat(true));
            }
            else {
                meMarker.setPosition(latLng);
            }
        }
    };

    @Override
    public final void initViews() {
        String lockID = getIntent().getStringExtra("LockID");
        // An absent or unknown id gives a null lock, which throws before any layout is set.
        lock = DeviceManagerFacade.getInstance().getLock(lockID);
        if (lock == null) {
            throw new IllegalArgumentException("Missing input argument LockID!");
        }

        setContentView(R.layout.activity_debug_location);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.common_debug);

        // Resetting these makes onLocationChanged drop fixes until the map is ready, and makes
        // updateTask create a fresh marker.
        map = null;
        meMarker = null;

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
            .findFragmentById(R.id.view_auto_unlock_map);
        // An existing map fragment is reused; otherwise a new one without the map toolbar is
        // committed.
        if (mapFragment == null) {
            GoogleMapOptions googleMapOptions = new GoogleMapOptions();
            googleMapOptions.mapToolbarEnabled(false);
            mapFragment = SupportMapFragment.newInstance(googleMapOptions);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.view_auto_unlock_map, mapFragment);
            fragmentTransaction.commit();
        }
        mapFragment.getMapAsync(this);

        ((TextView) findViewById(R.id.txt_debug_home_latitude_value))
            .setText(String.valueOf(lock.getLatitude()));
        ((TextView) findViewById(R.id.txt_debug_home_longitude_value))
            .setText(String.valueOf(lock.getLongitude()));
        ((TextView) findViewById(R.id.txt_debug_home_radius_value))
            .setText(String.valueOf(lock.getAutoUnlockRadius()));

        timeView = (TextView) findViewById(R.id.txt_debug_me_time_value);
        latitudeView = (TextView) findViewById(R.id.txt_debug_me_latitude_value);
        longitudeView = (TextView) findViewById(R.id.txt_debug_me_longitude_value);
        distanceView = (TextView) findViewById(R.id.txt_debug_me_distance_value);

        // The loading indicator stays visible until onMapReady hides it.
        loading.show();
    }

    @Override
    public final void releaseResources() {
        // Clearing the listener stops the service calling into this activity after release.
        AutoUnlockService serviceInstance = AutoUnlockService.getInstance();
        if (serviceInstance != null) {
            serviceInstance.listener = null;
        }
    }

    /**
     * Sets up the markers.
     */
    @Override
    public final void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // When auto unlock is disabled, nothing is drawn and the activity never registers for
        // fixes; only the loading indicator is hidden.
        if (lock.isAutoUnlockEnable()) {
            LatLng autoUnlockLocation
                = new LatLng(lock.getLatitude(), lock.getLongitude());

            map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                autoUnlockLocation, 15.0f));
            double autoUnlockRadius = lock.getAutoUnlockRadius();

            map.addMarker(new MarkerOptions()
                .position(autoUnlockLocation)
                .title(AppUtils.getString(R.string.lock_auto_unlock_location_marker))
                .icon(IconUtils.getBitmapDescriptor(R.drawable.primary_dot_16))
                .anchor(0.5f, 0.5f)
                .flat(true));
            map.addCircle(new CircleOptions()
                .center(autoUnlockLocation)
                .radius(autoUnlockRadius)
                .fillColor(AppUtils.getColor(R.color.afColorPrimaryTiny))
                .strokeColor(Color.TRANSPARENT)
                .strokeWidth(2.0f));

            // If the service is not running, no current fix is shown and no listener is set.
            AutoUnlockService serviceInstance = AutoUnlockService.getInstance();
            if (serviceInstance != null) {
                Location location = serviceInstance.lastLocation;
                // The last known fix is shown at once instead of waiting for the next update.
                if (location != null) {
                    time = location.getTime();
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    BaseTaskActivity.post(updateTask);
                }
                // Registration happens after map is assigned, so incoming fixes pass the null
                // check in onLocationChanged.
                serviceInstance.listener = this;
            }
        }

        loading.hide();
    }

    @Override
    public final void onLocationChanged(long time, double latitude, double longitude) {
        // Fixes that arrive before the map is ready are dropped, not kept.
        if (map == null) {
            return; // map is still not ready
        }

        LocationDebugActivity.this.time = time;
        LocationDebugActivity.this.latitude = latitude;
        LocationDebugActivity.this.longitude = longitude;
        BaseTaskActivity.post(updateTask);
    }
}
