/*
 * Debug tab that shows the configured auto-unlock geofences on a Google map and in a list,
 * together with the latest device location and the tracker's location settings. createContentView
 * requests the map asynchronously, sets up the list and shows a loading dialog; onMapReady stores
 * the map, draws the geofences and dismisses the dialog, and onResuming redraws them only once a
 * map exists. reloadGeofences removes the old map objects, rebuilds the shared static list from
 * AutoUnlockManager and registers this fragment as the service's location listener. Each fix is
 * stored in fields and drawn by updateMeRunnable through postTask.
 */
package com.elrifen.home.ui.location;

import android.location.Location;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.base.TabPage;
import com.elrifen.home.business.autounlock.AutoUnlockManager;
import com.elrifen.home.business.location.LocationService2;
import com.elrifen.home.business.location.LocationTracker;
import com.elrifen.home.business.smartlock.AutoUnlockService;
import com.elrifen.home.model.AutoUnlockConfig;
import com.elrifen.home.ui.autounlock.BaseAutoUnlockFragment;
import com.elrifen.home.util.LogUtil;
import com.elrifen.home.util.MarkerIcons;
import com.elrifen.home.widget.LoadingDialog;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class DebugGeofenceFragment extends BaseAutoUnlockFragment
        implements TabPage, LocationService2.LocationListener, OnMapReadyCallback {

    /**
     * Static, so it is shared by every instance of this fragment. Each item holds a marker and
     * circles on the map that drew them, which is why reloadGeofences removes them before clearing
     * the list.
     */
    private static final List<GeofenceItem> geofences =
            Collections.synchronizedList(new ArrayList<GeofenceItem>());

    private View layout;

    private TextView timeView;

    private TextView latitudeView;

    private TextView longitudeView;

    private TextView locationTypeView;

    private TextView locationModeView;

    private GoogleMap map;

    /**
     * Null until the first fix is drawn, and reset in onMapReady because a new map carries no
     * earlier marker.
     */
    private Marker meMarker;

    private DebugGeofenceAdapter geofenceAdapter;

    private LoadingDialog loadingDialog;

    /**
     * time, latitude and longitude hold the latest fix; setMyLocation writes them and
     * updateMeRunnable reads them.
     */
    private long time;

    private double latitude;

    private double longitude;

    /**
     * Uses map and geofenceAdapter without null checks. Its only caller, setMyLocation, is reached
     * only while map is set: from onLocationChanged after its map check, and from reloadGeofences.
     */
    private Runnable updateMeRunnable = new Runnable() {
        @Override
        public void run() {
            timeView.setText(
                    LogUtil.formatDate(time, "MMM.dd HH:mm:ss", TimeZone.getDefault()));
            latitudeView.setText(String.valueOf(latitude));
            longitudeView.setText(String.valueOf(longitude));

            LatLng currentLocation = new LatLng(latitude, longitude);
            // The marker is created once and only moved afterwards, so repeated fixes do not stack
            // markers.
            if (meMarker == null) {
                meMarker = map.addMarker(new MarkerOptions()
                        .position(currentLocation)
                        .title(getResources().getString(R.string.me_about))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_me_color))
                        .anchor(0.5F, 0.5F).flat(true));
            } else {
                meMarker.setPosition(currentLocation);
            }
            // Passes the new location to the adapter and rebinds every row so all distances are
            // recomputed.
            geofenceAdapter.currentLocation = currentLocation;
            geofenceAdapter.notifyDataSetChanged();

            locationTypeView.setText(AutoUnlockService.getInstance().settings.gpsOnly ? "GPS" : "Hybird");
            LocationTracker tracker = AutoUnlockService.getInstance();
            // The interval is shown by name for two values, 30000 as FASTEST and 120000 as
            // BALANCED; any other value, such as 60000, appears as the raw number.
            locationModeView.setText(
                    tracker.interval == 30000 ? "FASTEST"
                            : tracker.interval == 120000 ? "BALANCED" : String.valueOf(tracker.interval));
        }
    };

    private void setMyLocation(long timestamp, double latitude, double longitude) {
        time = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
        // The fix is drawn by the posted runnable rather than directly, with no delay requested.
        postTask(updateMeRunnable, 0);
    }

    private void reloadGeofences() {
        // Iterating a synchronized list requires holding its lock, and the whole clear-and-refill
        // runs under it so that the adapter never sees a half-built list.
        synchronized (geofences) {
            for (GeofenceItem item : geofences) {
                // Removal must come before clear, or the old markers and circles would stay on the
                // map with no reference left to remove them.
                item.marker.remove();
                item.circle.remove();
                item.bufferCircle.remove();
            }
            geofences.clear();

            // Called on every reload, before the configs are read.
            AutoUnlockManager.prepare();
            boolean first = true;
            for (AutoUnlockConfig config : AutoUnlockManager.getConfigs()) {
                LogUtil.format("## Geofence %s adding ...", config.getDeviceID());

                LatLng configLoation = new LatLng(config.getLatitude(), config.getLongitude());

                // The camera moves only to the first geofence, at zoom 15; with no configs the
                // camera is not moved.
                if (first) {
                    map.animateCamera(CameraUpdateFactory
                            .newLatLngZoom(configLoation, 15.0F));
                    first = false;
                }
                Marker marker = map.addMarker(new MarkerOptions()
                        .position(configLoation)
                        .title(LogUtil.getString(R.string.lock_auto_unlock_location_marker))
                        .icon(MarkerIcons.getIcon(LogUtil.getDrawable(R.drawable.primary_dot_16)))
                        .anchor(0.5F, 0.5F).flat(true));
                // Draws two circles around each center, one for the radius and one for the buffer
                // zone, in different fill colors; a stroke color of 0 is fully transparent, so no
                // outline shows.
                Circle circle = map.addCircle(new CircleOptions().center(configLoation)
                        .radius(config.getRadius())
                        .fillColor(LogUtil.getColor(R.color.afColorPrimaryTiny)).strokeColor(0)
                        .strokeWidth(2.0F));

                Circle bufferCircle = map.addCircle(new CircleOptions().center(configLoation)
                        .radius(config.getBufferZone())
                        .fillColor(LogUtil.getColor(R.color.afColorWarningTiny)).strokeColor(0)
                        .strokeWidth(2.0F));

                geofences.add(new GeofenceItem(config, marker, circle, bufferCircle));
            }

            // The adapter holds this same list, so notifying it is enough to show the rebuilt
            // entries.
            geofenceAdapter.notifyDataSetChanged();

            // Without a running service, the device marker is removed. Otherwise the service's
            // last known location is drawn at once and this fragment subscribes to further fixes.
            if (AutoUnlockService.getInstance() == null) {
                if (meMarker != null) {
                    meMarker.remove();
                    meMarker = null;
                }
            } else {
                Location location = AutoUnlockService.getInstance().lastLocation;
                if (location != null) {
                    setMyLocation(location.getTime(), location.getLatitude(), location.getLongitude());
                }
                AutoUnlockService.getInstance().setLocationListener(this);
            }
        }
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        layout = inflater.inflate(R.layout.fragment_debug_geofence, container, false);

        // Cleared so that onLocationChanged and onResuming skip their map work until onMapReady
        // delivers the map for this view.
        map = null;
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.view_location_map);
        // An existing child map fragment is reused, for example after the fragment is recreated,
        // rather than a second one being added; commitAllowingStateLoss lets the transaction go
        // through even after state has been saved.
        if (mapFragment == null) {
            GoogleMapOptions mapOptions = new GoogleMapOptions();
            mapOptions.mapToolbarEnabled(false);
            mapFragment = SupportMapFragment.newInstance(mapOptions);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.view_location_map, mapFragment).commitAllowingStateLoss();
        }

        // The map arrives later in onMapReady, which draws the geofences and dismisses the dialog.
        mapFragment.getMapAsync(this);

        // 初始化RecyclerView
        final RecyclerView deviceList = layout.findViewById(R.id.view_device_list);
        deviceList.setItemAnimator(new DefaultItemAnimator());
        deviceList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter is given the static list itself, so later changes from reloadGeofences
        // appear after a notify.
        geofenceAdapter = new DebugGeofenceAdapter(getActivity(), geofences);
        deviceList.setAdapter(geofenceAdapter);

        timeView = layout.findViewById(R.id.txt_debug_me_time_value);
        latitudeView = layout.findViewById(R.id.txt_debug_me_latitude_value);
        longitudeView = layout.findViewById(R.id.txt_debug_me_longitude_value);
        locationTypeView = layout.findViewById(R.id.txt_debug_location_type);
        locationModeView = layout.findViewById(R.id.txt_debug_location_mode);

        loadingDialog = new LoadingDialog(getActivity());
        // Stays visible until onMapReady dismisses it.
        loadingDialog.show();
        return layout;
    }

    @Override
    public int getIcon() {
        return R.drawable.tab_debug_img_selector;
    }

    @Override
    public int getText() {
        return R.string.lock_auto_unlock_debug;
    }

    @Override
    public int getTitle() {
        return R.string.common_debug;
    }

    @Override
    public final void onLocationChanged(long timestamp, double latitude, double longitude) {
        // Fixes that arrive before the map exists are dropped, because updateMeRunnable needs the
        // map.
        if (map == null) {
            return;
        }

        setMyLocation(timestamp, latitude, longitude);
    }

    @Override
    public final void onDestroyViewing() {
        // Unregisters from the service so it stops delivering fixes to this fragment once its
        // views are gone.
        if (AutoUnlockService.getInstance() != null) {
            AutoUnlockService.getInstance().setLocationListener((LocationService2.LocationListener) null);
        }
    }

    @Override
    public final void onResuming() {
        // The first reload for a new view happens in onMapReady; this one refreshes the geofences
        // on later resumes.
        if (map != null) {
            reloadGeofences();
        }

        updateBatteryOptimizationTip();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        // The new map has none of the previous markers, so the device marker must be created
        // again.
        meMarker = null;
        reloadGeofences();
        loadingDialog.dismiss();
    }
}
