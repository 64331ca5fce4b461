/*
 * Screen for the lock's auto-lock setting. initViews requires a current lock, binds the on/off
 * switch and four delay rows, and then calls refreshViews. refreshViews draws everything from
 * lock.getExt().getAutoLock(). setAutoLock sends value command 4 with a one-byte setting. Over
 * Wi-Fi it goes through LockCommands straight away; otherwise it is queued as a Bluetooth task
 * through lockManager. In both cases the callback gets this activity and the requested value.
 */
package com.elrifen.home.ui.kdslock;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrifen.home.R;
import com.elrifen.home.model.AutoLockValue;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.widget.SwitchTallLabelView;
import com.elrifen.home.widget.TallLabelView;
import com.elrifen.jni.device.LockCommands;
import com.elrifen.jni.kdslock.AutoLockCheckListener;
import com.elrifen.jni.kdslock.AutoLockOption2ClickListener;
import com.elrifen.jni.kdslock.AutoLockOptionClickListener;
import com.elrifen.jni.kdslock.AutoLockSetCallback;
import com.elrifen.jni.kdslock.AutoLockTaskCallback;
import com.elrifen.jni.kdslock.BaseLockActivity;

public class KdsLockAutoLockActivity extends BaseLockActivity {
    public static final int DEFAULT_VALUE;
    static {
        DEFAULT_VALUE = 0;
    }

    public KdsLock lock;
    public ConstraintLayout detailContainer;
    public SwitchTallLabelView autoLockSwitch;
    public TallLabelView optionShortDelay, optionOneMinute, optionTwoMinutes, optionThreeMinutes;

    @Override
    public final void initViews() {
        lock = this.getCurrentLock();
        // Without a current lock nothing can be shown, so this throws before any layout is set.
        if (lock == null) {
            throw new IllegalArgumentException("Missing input argument LockID!");
        }
        setContentView(R.layout.activity_kds_lock_auto_lock);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.lock_auto_lock);
        autoLockSwitch = findViewById(R.id.switch_lock_auto_lock);
        autoLockSwitch.setOnCheckedChangeListener(new AutoLockCheckListener(this));
        detailContainer = findViewById(R.id.ml2_lock_auto_lock);
        optionShortDelay = findViewById(R.id.tbl_lock_auto_lock_1);
        // The four rows share two listener classes: the short-delay and two-minute rows use
        // AutoLockOptionClickListener with 0 and 1, and the one-minute and three-minute rows use
        // AutoLockOption2ClickListener with 0 and 1.
        optionShortDelay.setOnClickListener(new AutoLockOptionClickListener(this, 0));
        optionOneMinute = findViewById(R.id.tbl_lock_auto_lock_2);
        optionOneMinute.setOnClickListener(new AutoLockOption2ClickListener(this, 0));
        optionTwoMinutes = findViewById(R.id.tbl_lock_auto_lock_3);
        optionTwoMinutes.setOnClickListener(new AutoLockOptionClickListener(this, 1));
        optionThreeMinutes = findViewById(R.id.tbl_lock_auto_lock_4);
        optionThreeMinutes.setOnClickListener(new AutoLockOption2ClickListener(this, 1));
        refreshViews();
    }

    public final void refreshViews() {
        // The switch is on for any stored value other than off.
        autoLockSwitch.setChecked(lock.getExt().getAutoLock() != AutoLockValue.off);
        // the delay options are only offered by ML2 and DB1S locks
        detailContainer.setVisibility((lock.isDeviceML2() || lock.isDeviceDB1S()) && autoLockSwitch.tailSwitch.isChecked() ? View.VISIBLE : View.GONE);
        // The first row covers both on and on_30sec, so a lock that reports plain on still marks a
        // delay row as active.
        optionShortDelay.getTail().setActivated(lock.getExt().getAutoLock() == AutoLockValue.on ||
                lock.getExt().getAutoLock() == AutoLockValue.on_30sec);
        optionOneMinute.getTail().setActivated(lock.getExt().getAutoLock() == AutoLockValue.on_60sec);
        optionTwoMinutes.getTail().setActivated(lock.getExt().getAutoLock() == AutoLockValue.on_2min);
        optionThreeMinutes.getTail().setActivated(lock.getExt().getAutoLock() == AutoLockValue.on_3min);
    }

    /**
     * Over Wi-Fi the value is sent at once; otherwise it is queued as a Bluetooth task.
     */
    public final void setAutoLock(final AutoLockValue value) {
        if (lock.isWifiAccessable()) {
            String masterId = lock.getMasterID(), lockId = lock.getDeviceID();
            loading.show();
            LockCommands commands = LockCommands.getInstance();
            AutoLockTaskCallback callback = new AutoLockTaskCallback(this, value);
            commands.trace("Set manual lock " + value);
            // Command byte 4 carries a single payload byte from toSetValue(); the cast keeps only
            // the low 8 bits.
            commands.sendPayloadFrame(masterId, lockId, (byte) 4, new byte[]{(byte) value.toSetValue()}, callback);
        } else {
            // On the Bluetooth path the loading view appears only when the queued task runs, not
            // when it is added.
            addTask(() -> {
                loading.show();
                lockManager.debug("Set manual lock " + value);
                lockManager.sendValueCommand((byte) 4, new byte[]{(byte) value.toSetValue()}, new AutoLockSetCallback(this, value));
            });
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_help) {
            // The help item opens the generic description screen with the auto-relock text and
            // layout.
            AboutDescriptionActivity.launch(this, R.string.lock_auto_lock_about, R.layout.fragment_kds_lock_auto_relock_about);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
