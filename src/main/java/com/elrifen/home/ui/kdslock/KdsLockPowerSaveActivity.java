package com.elrifen.home.ui.kdslock;

import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;
import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.async.ParamRunnable;
import com.elrifen.jni.kdslock.BaseLockActivity;
import com.elrifen.jni.kdslock.PowerSaveCheckListener;
import com.elrifen.jni.kdslock.PowerSaveConverter;

/**
 * Turns the power save mode (setting 7) of one lock on or off, over the gateway or Bluetooth.
 */
public class KdsLockPowerSaveActivity extends BaseLockActivity {
    public KdsLock lock;
    public SwitchCompat powerSwitch;

    @Override
    public final void initViews() {
        lock = getCurrentLock();
        if (lock == null) {
            finish();
            throw new IllegalArgumentException("Missing input argument LockID!");
        }
        setContentView(R.layout.activity_kds_lock_power_save);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.lock_power_save);
        powerSwitch = findViewById(R.id.switch_lock_power_save);
        powerSwitch.setChecked(lock.getExt().isPowerSave());
        powerSwitch.setOnCheckedChangeListener(new PowerSaveCheckListener(this));
    }

    /**
     * Shows the state the lock confirmed.
     */
    public final ParamRunnable<Boolean> powerStateCallback = new ParamRunnable<Boolean>() {
        @Override
        public void execute(Boolean enabled) {
            powerSwitch.setChecked(enabled);
        }
    };

    /**
     * Bluetooth path, queued by the switch; the argument is the state to set.
     */
    public final ParamRunnable<Boolean> powerSaveCallback = new ParamRunnable<Boolean>() {
        @Override
        public void execute(Boolean enabled) {
            loading.show();
            lockManager.setPowerSaveMode(enabled, new PowerSaveConverter(KdsLockPowerSaveActivity.this, enabled));
        }
    };

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
