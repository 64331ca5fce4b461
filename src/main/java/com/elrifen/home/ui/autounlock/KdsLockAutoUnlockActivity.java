/*
 * Shows and edits one lock's auto-unlock settings. initViews opens the screen locked down, with
 * the permission error shown, the switch disabled and the config covered. onResumeWork checks
 * Google Play services and, only on success, calls checkLocationPermission, which either asks
 * PermissionChecker for location permissions or goes straight to showLocationGranted. That method
 * unlocks the UI and calls refreshConfigView to sync the switch, map fragment and timeout label
 * with the lock. onActivityResult takes the results for request codes 10011, 10015 and 10020,
 * builds a new AutoUnlockConfig from the returned extras and passes it to addGeofence2 with an
 * update or enable callback, showing the loading indicator first.
 */
package com.elrifen.home.ui.autounlock;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrifen.home.R;
import com.elrifen.home.model.AutoUnlockConfig;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.widget.ShortLabelView;
import com.elrifen.home.widget.SwitchTallLabelView;
import com.elrifen.home.widget.TallLabelView;
import com.elrifen.jni.async.CallbackAdapter;
import com.elrifen.jni.autounlock.AutoUnlockSwitchListener;
import com.elrifen.jni.autounlock.BaseAutoUnlockActivity;
import com.elrifen.jni.autounlock.EnableConfigCallback;
import com.elrifen.jni.autounlock.LimitClickListener;
import com.elrifen.jni.autounlock.LocationClickListener;
import com.elrifen.jni.autounlock.PlayServicesCheckFragment;
import com.elrifen.jni.autounlock.UpdateConfigCallback;
import com.elrifen.jni.util.PermissionChecker;
import com.elrifen.jni.util.SnackbarUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public class KdsLockAutoUnlockActivity extends PlayServicesCheckFragment
        implements LocationFragment.ICallback {

    public static final int DEFAULT_CODE = 0;

    /**
     * Comes from getCurrentLock and is non-null once initViews returns.
     */
    public KdsLock lock;

    public ShortLabelView permissionErrorView;
    public SwitchTallLabelView autoUnlockSwitch;
    public ConstraintLayout configLayout;
    public TallLabelView limitLabel;

    public FragmentManager fragmentManager;
    /**
     * Created on the first refresh that finds auto-unlock enabled. Later refreshes update it in
     * place instead of replacing it.
     */
    public AutoUnlockLocationFragment mapFragment;

    /**
     * Remains visible for shared locks even after permission is granted, so their config stays
     * covered.
     */
    public ConstraintLayout configCover;

    /**
     * Runs the permission check in checkLocationPermission. It is built with the CallbackAdapter
     * from initViews as its listener.
     */
    public PermissionChecker mapController;

    @Override
    public final void initViews() {
        lock = getCurrentLock();

        if (lock == null) {
            throw new IllegalArgumentException("Missing input argument LockID!");
        }

        // FLAG_SECURE blocks screenshots of this window and hides its content on non-secure
        // displays.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_kds_lock_auto_unlock);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);
        getSupportActionBar()
                .setDisplayShowTitleEnabled(false);

        TextView titleView = findViewById(R.id.toolbar_title);
        titleView.setText(R.string.lock_auto_unlock);

        permissionErrorView = findViewById(R.id.lyt_auto_unlock_error_permission);

        autoUnlockSwitch = findViewById(R.id.switch_auto_unlock);
        // The switch starts from the lock's enabled flag, and the config layout's visibility
        // follows the switch.
        autoUnlockSwitch.setChecked(lock.isAutoUnlockEnable());
        autoUnlockSwitch.setOnCheckedChangeListener(new AutoUnlockSwitchListener(this));

        configLayout = findViewById(R.id.lyt_auto_unlock_config);
        configLayout.setVisibility(
                autoUnlockSwitch.tailSwitch.isChecked() ? View.VISIBLE : View.GONE);

        TallLabelView locationLabel = findViewById(R.id.lyt_auto_unlock_location_edit);
        locationLabel.setOnClickListener(new LocationClickListener(this));

        fragmentManager = getSupportFragmentManager();
        mapFragment = null;

        limitLabel = findViewById(R.id.lyt_auto_unlock_active_limit);
        limitLabel.setOnClickListener(new LimitClickListener(this));
        limitLabel.setDescription(lock.showAutoUnlockTimeout());

        configCover = findViewById(R.id.lyt_auto_unlock_config_cover);

        CallbackAdapter listener = new CallbackAdapter(this, 6);

        mapController = new PermissionChecker(this, listener);

        // Starting state: showLocationGranted reverses all three. If the services check or the
        // permission check never succeeds, the screen stays this way.
        permissionErrorView.setVisibility(View.VISIBLE);
        autoUnlockSwitch.setCheckEnabled(false);
        configCover.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onResumeWork() {
        printLongChunked("# Checking map service ...");

        // Set true only on SUCCESS. A user-resolvable error shows the platform dialog with request
        // code 10001 and leaves this false, so this pass stops before the permission check.
        boolean available = false;
        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();

            int servicesResult = googleApiAvailability.isGooglePlayServicesAvailable(this);
            if (servicesResult == ConnectionResult.SUCCESS) {
                available = true;
            } else if (googleApiAvailability.isUserResolvableError(servicesResult)) {
                Dialog errorDialog = googleApiAvailability.getErrorDialog(
                        this, servicesResult, 10001);

                // getErrorDialog can return null, in which case nothing is shown.
                if (errorDialog != null) {
                    errorDialog.show();
                }
            } else{
                // Thrown only to reach the catch right below, which shows an indefinite snackbar
                // for errors the user cannot resolve.
                throw new GooglePlayServicesNotAvailableException(servicesResult);
            }
        } catch (GooglePlayServicesNotAvailableException e) {
            SnackbarUtils.showIndefinite(R.string.error_google_play_services, contentView);
        }

        // Both failure branches end here, so no permission check happens on this pass.
        if (!available) {
            printLong("Invallid map service!");
            return;
        }

        printLongChunked("# Vallid map service");

        checkLocationPermission();
    }

    @Override
    public final void onPlayServicesResult(boolean available) {
        if (available) {
            printLongChunked("# Vallid map service");

            checkLocationPermission();
        } else {
            printLong("Invallid map service!");
        }
    }

    public final void checkLocationPermission(){
        // A radius of 0 skips the permission request and is treated as granted. For example,
        // radius 200 calls checkPermissions(true, getLocationPermissions()), while radius 0 calls
        // showLocationGranted directly.
        if (lock.getAutoUnlockRadius() != 0){
            printLongChunked("# Checking location permission ...");

            mapController.checkPermissions(true, getLocationPermissions());
        } else {
            printLongChunked("# Location permission granted");

            showLocationGranted();
        }
    }

    public final void showLocationGranted(){
        permissionErrorView.setVisibility(View.GONE);
        autoUnlockSwitch.setCheckEnabled(true);
        configCover.setVisibility(lock.isShared() ? View.VISIBLE : View.GONE);

        refreshConfigView();
    }

    /**
     * The enabled path shows the config layout, the map and the timeout label. The disabled path
     * hides the layout. Both paths hide the loading indicator.
     */
    public final void refreshConfigView(){
        autoUnlockSwitch.setChecked(lock.isAutoUnlockEnable());

        if (lock.isAutoUnlockEnable()) {
            configLayout.setVisibility(View.VISIBLE);

            double initLat = lock.getLatitude();
            double initLng = lock.getLongitude();
            double radius = lock.getAutoUnlockRadius();

            // The first enabled refresh creates the fragment with InputLatitude, InputLongitude
            // and InputRadius and replaces the map container with it. Later refreshes call
            // updateLocation so the fragment is not rebuilt. No "Editable" argument is set here.
            if (mapFragment == null) {
                mapFragment = new AutoUnlockLocationFragment();
                Bundle args = new Bundle();
                args.putDouble("InputLatitude", initLat);
                args.putDouble("InputLongitude", initLng);
                args.putDouble("InputRadius", radius);
                mapFragment.setArguments(args);

                FragmentManager fragmentManager = this.fragmentManager;
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setReorderingAllowed(true);

                fragmentTransaction.replace(R.id.view_auto_unlock_map, mapFragment);

                fragmentTransaction.commit();
            } else {
                mapFragment.updateLocation(initLat, initLng, radius);
            }

            limitLabel.setDescription(lock.showAutoUnlockTimeout());
        } else {
            configLayout.setVisibility(View.GONE);
        }

        loading.hide();
    }

    /**
     * No action is needed when the map becomes ready on this screen.
     */
    @Override
    public final void onMapPrepared() {

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        printLongChunked("onActivityResult(" + requestCode + ", " + resultCode + ")");

        // Each case acts only on RESULT_OK with non-null data and then returns. Other outcomes
        // break out to the superclass. Missing extras default to latitude and longitude 0.0,
        // radius 200 and timeout 5.
        switch (requestCode) {
            case 10011:
                if (resultCode == RESULT_OK && data != null) {
                    double newLatitude = data.getDoubleExtra("OutputLatitude", 0.0);
                    double newLongitude = data.getDoubleExtra("OutputLongitude", 0.0);
                    int newRadius = data.getIntExtra(
                            "OutputRadius", 200);

                    // Uses an exact double comparison. If the returned latitude, longitude and
                    // radius all equal the lock's current values, nothing is sent and no loading
                    // indicator appears.
                    if (newLatitude == lock.getLatitude() &&
                            newLongitude == lock.getLongitude() &&
                            newRadius == lock.getAutoUnlockRadius()) {
                        return;
                    }

                    printFormattedChunked(
                            "# Set autounlock location from [%f, %f] to [%f, %f] ...",
                            lock.getLatitude(), lock.getLongitude(), newLatitude, newLongitude);

                    // This overload takes location and radius. The loading indicator is shown
                    // before addGeofence2 starts, and UpdateConfigCallback receives this screen
                    // and the new config.
                    AutoUnlockConfig miscConfig = lock.getAutoUnlockConfig(
                            newLatitude, newLongitude, newRadius);

                    printLongChunked("# Set autounlock config ...");
                    loading.show();

                    BaseAutoUnlockActivity.addGeofence2(miscConfig,
                            new UpdateConfigCallback(this, miscConfig));

                    return;
                }

                break;

            case 10015:
                if (resultCode == RESULT_OK && data != null) {
                    int newTimeout = data.getIntExtra(
                            "OutputTimeout", 5);

                    // An unchanged timeout, such as 5 returned for a lock already at 5, returns
                    // without sending anything.
                    if (newTimeout == lock.getAutoUnlockTimeout()) {
                        return;
                    }

                    printFormattedChunked("# Set autounlock timeout from %d to %d ...",
                            lock.getAutoUnlockTimeout(), newTimeout);

                    // This overload changes only the timeout, and the config goes through the same
                    // addGeofence2 path with UpdateConfigCallback.
                    AutoUnlockConfig miscConfig = lock.getAutoUnlockConfig(newTimeout);

                    printLongChunked("# Set autounlock config ...");
                    loading.show();

                    BaseAutoUnlockActivity.addGeofence2(miscConfig,
                            new UpdateConfigCallback(this, miscConfig));

                    return;
                }

                break;

            // First-time setup has no unchanged-value check. It always builds a config from all
            // four values and uses EnableConfigCallback instead of the update callback.
            case 10020:
                if (resultCode == RESULT_OK && data != null) {
                    double newLatitude = data.getDoubleExtra(
                            "OutputLatitude", 0.0);
                    double newLongitude = data.getDoubleExtra(
                            "OutputLongitude", 0.0);
                    int newRadius = data.getIntExtra(
                            "OutputRadius", 200);
                    int newTimeout = data.getIntExtra(
                            "OutputTimeout", 5);

                    printLongChunked("# Set autounlock config for first time ...");

                    AutoUnlockConfig miscConfig = lock.getAutoUnlockConfig(
                            newLatitude, newLongitude, newRadius, newTimeout);

                    loading.show();

                    BaseAutoUnlockActivity.addGeofence2(miscConfig,
                            new EnableConfigCallback(this, miscConfig));

                    return;
                }

                break;
        }

        // Unlisted request codes and unhandled results fall through to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help, menu);

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the help item is handled here; every other item, including the toolbar's up button,
        // goes to the superclass.
        if (item.getItemId() == R.id.menu_item_help){
            Intent helpIntent = new Intent(this, KdsLockAutoUnlockAboutActivity.class);
            startActivity(helpIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
