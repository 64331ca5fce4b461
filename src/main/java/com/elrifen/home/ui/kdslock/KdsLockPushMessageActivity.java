package com.elrifen.home.ui.kdslock;

import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;
import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.kdslock.BaseLockActivity;

/**
 * Turns the push messages of one lock on or off; the setting is kept by the cloud.
 */
public class KdsLockPushMessageActivity extends BaseLockActivity {
    public KdsLock lock;
    public SwitchCompat pushSwitch;

    @Override
    public final void initViews() {
        lock = getCurrentLock();
        if (lock == null) {
            finish();
            throw new IllegalArgumentException("Missing input argument LockID!");
        }
        setContentView(R.layout.activity_kds_lock_push_message);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.lock_push_message);
        pushSwitch = findViewById(R.id.switch_lock_push_message);
        pushSwitch.setChecked(lock.getExt().isPushEnable());
        pushSwitch.setOnCheckedChangeListener(new KdsLockPushMessageCheckListener(this));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
