/*
 * Hosts an editable map for changing one lock's auto-unlock location. It validates the "LockID"
 * extra, secures the window and seeds an AutoUnlockLocationFragment with the lock's latitude,
 * longitude and radius. The confirm button stays disabled until onMapPrepared reports that the map
 * is ready.
 */
package com.elrifen.home.ui.autounlock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrifen.home.R;
import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.autounlock.LocationConfirmListener;
import com.elrifen.jni.autounlock.PlayServicesCheckFragment;
import com.elrifen.jni.data.DeviceManagerFacade;

public class KdsLockAutoUnlockLocationActivity extends PlayServicesCheckFragment
        implements LocationFragment.ICallback {

    public AutoUnlockLocationFragment mapFragment;
    public Button confirmButton;

    @Override
    public final void initViews() {
        Intent intent = getIntent();
        String lockID = intent.getStringExtra("LockID");

        KdsLock lock = null;

        // TextUtils.isEmpty catches both a null and an empty ID, so getLock is called only with a
        // non-empty ID. Otherwise lock stays null and the throw below fires.
        if (!TextUtils.isEmpty(lockID)) {
            lock = DeviceManagerFacade.getInstance()
                    .getLock(lockID);
        }

        if (lock == null) {
            throw new IllegalArgumentException("Missing input argument LockID!");
        }

        // FLAG_SECURE blocks screenshots of this window and hides its content on non-secure
        // displays.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_kds_lock_auto_unlock_location);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);
        getSupportActionBar()
                .setDisplayShowTitleEnabled(false);

        TextView titleView = findViewById(R.id.toolbar_title);
        titleView.setText(R.string.lock_auto_unlock_location);

        Bundle args = new Bundle();
        // Marks the map as editable, unlike the map on the main settings screen, which passes no
        // such flag.
        args.putBoolean("Editable", true);
        args.putDouble("InputLatitude", lock.getLatitude());
        args.putDouble("InputLongitude", lock.getLongitude());
        args.putDouble("InputRadius", lock.getAutoUnlockRadius());

        mapFragment = new AutoUnlockLocationFragment();
        mapFragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setReorderingAllowed(true);

        fragmentTransaction.replace(R.id.view_auto_unlock_map, mapFragment);

        fragmentTransaction.commit();

        confirmButton = findViewById(R.id.btn_ok_confirm);
        confirmButton.setOnClickListener(new LocationConfirmListener(this));
        // Disabling until the map is ready keeps the confirm listener from running before the
        // fragment has its map.
        confirmButton.setEnabled(false);
    }

    /**
     * Enables the confirm button as soon as the fragment reports the map is ready.
     */
    @Override
    public final void onMapPrepared() {
        confirmButton.setEnabled(true);
    }

}
