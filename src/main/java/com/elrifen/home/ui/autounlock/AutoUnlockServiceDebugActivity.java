/*
 * Runs a debug screen for one lock's auto-unlock. It looks up the lock from the "LockID" extra,
 * shows its device ID, coordinates and timeout, and either attaches itself to the existing
 * AutoUnlockService as lifecycle listener in debug mode or starts the service itself and records
 * that in serviceStartedHere. sendConfigToService builds a config list and hands it to the
 * service's enter-zone or exit-zone handler. onResumeWork shows "inside" when the service's
 * targetConfigs hold this lock's device ID. releaseResources detaches the screen and stops the
 * service only if this screen started it.
 */
package com.elrifen.home.ui.autounlock;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.business.smartlock.AutoUnlockService;
import com.elrifen.home.model.AutoUnlockConfig;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.widget.SwitchTallLabelView;
import com.elrifen.jni.autounlock.ServiceDebugStartClickListener;
import com.elrifen.jni.autounlock.ServiceDebugStopClickListener;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.dialog.NotifyDialog;
import com.elrifen.jni.geofence.ActivityLifecycleListener;

import java.util.ArrayList;

import java9.util.stream.StreamSupport;

public class AutoUnlockServiceDebugActivity extends BaseTaskActivity implements ActivityLifecycleListener {

    public static final int DEFAULT_CODE = 0;

    /**
     * Set in initViews and never null after it returns, because a null lookup throws before any
     * view is built.
     */
    public KdsLock lock;
    /**
     * True only when initViews had to start the service itself; releaseResources reads and clears
     * it.
     */
    public boolean serviceStartedHere;

    /**
     * Its tail switch decides in sendConfigToService whether configs from every qualifying lock
     * are sent or only this screen's lock.
     */
    public SwitchTallLabelView triggerSwitch;

    public TextView stateView;

    @Override
    public final void initViews() {
        Intent intent = getIntent();
        String lockID = intent.getStringExtra("LockID");

        // If the extra is absent or no lock matches and the facade returns null, the throw below
        // ends initialization before setContentView runs.
        lock = DeviceManagerFacade.getInstance()
                .getLock(lockID);

        if (lock == null) {
            throw new IllegalArgumentException("Missing input argument LockID!");
        }

        setContentView(R.layout.activity_debug_service);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);
        getSupportActionBar()
                .setDisplayShowTitleEnabled(false);

        TextView titleView = findViewById(R.id.toolbar_title);
        titleView.setText(R.string.common_debug);

        ((TextView) findViewById(R.id.txt_debug_autounlock_deviceid_value))
                .setText(lock.getDeviceID());

        ((TextView) findViewById(R.id.txt_debug_autounlock_latitude_value))
                .setText(String.valueOf(lock.getLatitude()));

        ((TextView) findViewById(R.id.txt_debug_autounlock_longitude_value))
                .setText(String.valueOf(lock.getLongitude()));

        ((TextView) findViewById(R.id.txt_debug_autounlock_timeout_value))
                .setText(lock.showAutoUnlockTimeout());

        stateView = findViewById(R.id.txt_debug_autounlock_state_value);

        triggerSwitch = findViewById(R.id.switch_debug_autounlock_trigger);

        Button startBtn = findViewById(R.id.btn_debug_autounlock_enter);
        startBtn.setOnClickListener(new ServiceDebugStartClickListener(this));

        Button stopBtn = findViewById(R.id.btn_debug_autounlock_exit);
        stopBtn.setOnClickListener(new ServiceDebugStopClickListener(this));

        // An existing service is reused: this screen becomes its listener and debug mode is turned
        // on. Otherwise startService(true) creates it; the listener is not set on that path, and
        // sendConfigToService attaches it on the next send.
        if (AutoUnlockService.getInstance() != null) {
            AutoUnlockService.getInstance().lifecycleListener = this;

            AutoUnlockService.getInstance()
                    .setDebugMode(true);
        } else {
            AutoUnlockService.startService(true);
            serviceStartedHere = true;
        }
    }

    @Override
    public final void releaseResources() {
        // Sending an exit config (action 4) and detaching run before scanning is turned off, so
        // the service receives the exit while the screen is still leaving; sending attaches this
        // screen as the listener, so it detaches after.
        if (AutoUnlockService.getInstance() != null) {
            sendConfigToService(4);

            AutoUnlockService.getInstance().lifecycleListener = null;

            AutoUnlockService.getInstance()
                    .setDebugMode(false);
        }

        // Stopping only when this screen started the service leaves a service started elsewhere
        // running. Clearing the flag keeps a repeated release from stopping it again.
        if (serviceStartedHere) {
            AutoUnlockService.stop();
            serviceStartedHere = false;
        }
    }

    @Override
    public final void onResumeWork() {
        // Stays false when no service instance exists, so the screen then reads "outside".
        boolean inside = false;

        if (AutoUnlockService.getInstance() != null) {
            // Scans the static targetConfigs for the first config whose device ID equals this
            // lock's. For example, with configs for devices A and B and this lock being A, inside
            // becomes true. equals is called on each config's device ID, so every config there
            // needs a non-null ID.
            inside = StreamSupport.stream(AutoUnlockService.targetConfigs)
                    .filter(cfg -> cfg.getDeviceID().equals(lock.getDeviceID()))
                    .findFirst()
                    .orElse(null) != null;
        }

        showInsideState(inside);
    }

    /**
     * Action 2 goes to onDeviceEnterZone and action 4 to onDeviceExitZone, in both cases only
     * while the service is running. Any other value only attaches this screen as listener.
     */
    public final void sendConfigToService(int action) {
        ArrayList<AutoUnlockConfig> configList = new ArrayList<>();

        // With the switch on, every door lock and every wifi lock whose detail flag equals 2 and
        // whose config is non-null is collected. The loop variable shadows the lock field, so
        // inside these loops lock means the iterated lock.
        if (triggerSwitch.tailSwitch.isChecked()) {
            for (KdsLock lock : DeviceManagerFacade.getInstance().getDoorLocks()) {
                if (lock.getDetailFlag() != 2) {
                    continue;
                }

                AutoUnlockConfig config = lock.getAutoUnlockConfig();

                if (config == null) {
                    continue;
                }

                configList.add(config);
            }

            for (KdsLock lock : DeviceManagerFacade.getInstance().getWifiLocks()) {
                if (lock.getDetailFlag() != 2) {
                    continue;
                }

                AutoUnlockConfig config = lock.getAutoUnlockConfig();

                if (config == null) {
                    continue;
                }

                configList.add(config);
            }
        } else {
            // With the switch off, only this screen's lock is used, and only if it yields a
            // config.
            AutoUnlockConfig config = lock.getAutoUnlockConfig();

            if (config != null) {
                configList.add(config);
            }
        }

        Dialog dialog;

        // An empty list stops here with a notice dialog, and nothing reaches the service, not even
        // the listener assignment. For example, with the switch off and this lock returning a null
        // config, the size is 0.
        if (configList.size() == 0) {
            dialog = new NotifyDialog(this,  "Local One Touch Unlock config is illegal!");

            dialog.show();
            return;
        }

        if (AutoUnlockService.getInstance() != null) {
            // Assigning the listener on every send covers the path where initViews started the
            // service and could not attach.
            AutoUnlockService.getInstance().lifecycleListener = this;

            switch (action) {
                case 2: {
                    AutoUnlockService service = AutoUnlockService.getInstance();

                    // When the service is not running, the list is dropped without any message.
                    if (service.running) {
                        service.onDeviceEnterZone(configList);
                    }

                    break;
                }

                case 4: {
                    AutoUnlockService service = AutoUnlockService.getInstance();

                    if (service.running) {
                        service.onDeviceExitZone(configList);
                    }
                }
            }
        } else {
            // Reached only when the list was non-empty but no service instance exists.
            dialog = new NotifyDialog(this, "One Touch Unlock service is unavailable!");

            dialog.show();
        }
    }


    public final void showInsideState(boolean inside) {
        String text = inside ? "inside" : "outside";

        stateView.setText(text);
    }

}
