package com.elrifen.home.ui.autounlock;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;
import com.elrifen.jni.async.BaseActivity;

/**
 * Static help page about One-Touch Unlock, opened from the help menu of the auto-unlock settings.
 */
public class KdsLockAutoUnlockAboutActivity extends BaseActivity {

    @Override
    public final void initViews() {
        setContentView(R.layout.activity_kds_lock_auto_unlock_about);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);
        getSupportActionBar()
                .setDisplayShowTitleEnabled(false);

        TextView titleView = findViewById(R.id.toolbar_title);
        titleView.setText(R.string.lock_auto_unlock);
    }
}
