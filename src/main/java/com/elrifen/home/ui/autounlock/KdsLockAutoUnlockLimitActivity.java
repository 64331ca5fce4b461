/*
 * Lets the user choose the auto-unlock timeout. It reads "InputTimeout" (default 5), hosts an
 * AutoUnlockLimitFragment seeded with that value under "Timeout", and keeps the latest value the
 * fragment reports in timeout. The confirm button's listener is built with this screen.
 */
package com.elrifen.home.ui.autounlock;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.jni.autounlock.LimitConfirmListener;

public class KdsLockAutoUnlockLimitActivity extends BaseTaskActivity
        implements AutoUnlockLimitFragment.AutoUnlockLimitListener {

    public static final int DEFAULT_CODE = 0;

    /**
     * Holds the current choice. It starts as the input extra or 5 and is overwritten on each
     * fragment report.
     */
    public int timeout;

    @Override
    public final void initViews() {
        Intent intent = getIntent();
        timeout = intent.getIntExtra(
                "InputTimeout", 5);

        setContentView(R.layout.activity_kds_lock_auto_unlock_limit);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);
        getSupportActionBar()
                .setDisplayShowTitleEnabled(false);

        TextView titleView = findViewById(R.id.toolbar_title);
        titleView.setText(R.string.lock_auto_unlock_active_limit);

        Bundle args = new Bundle();
        args.putInt("Timeout", timeout);

        Fragment fragment = new AutoUnlockLimitFragment();
        fragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setReorderingAllowed(true);

        fragmentTransaction.replace(R.id.view_autounlock_limit, fragment);

        fragmentTransaction.commit();

        Button confirmButton = findViewById(R.id.btn_autounlock_limit);
        confirmButton.setOnClickListener(new LimitConfirmListener(this));
    }

    /**
     * Called by the hosted fragment. It logs the new minutes and replaces the stored timeout.
     */
    @Override
    public final void onLimitChanged(int minutes) {
        printFormattedChunked("# Now timeout is %d", minutes);

        this.timeout = minutes;
    }

}
