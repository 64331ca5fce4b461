/*
 * Screen for the lock's away mode. initViews requires a current lock, shows the switch with the
 * stored away-mode flag, then attaches AwayModeCheckListener. Two ParamRunnable fields are exposed
 * for other classes to call. switchUpdater moves the switch. awayModeChanger shows the loading
 * view and sends the new state through lockManager.setAwayMode2, with an AwayModeCallback2 that
 * holds this activity and the requested value. The help menu opens the away-mode description.
 */
package com.elrifen.home.ui.kdslock;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;
import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.async.ParamRunnable;
import com.elrifen.jni.kdslock.AwayModeCallback2;
import com.elrifen.jni.kdslock.AwayModeCheckListener;
import com.elrifen.jni.kdslock.BaseLockActivity;

public class KdsLockAwayModeActivity extends BaseLockActivity {
    public static final int DEFAULT_INDEX;
    static {
        DEFAULT_INDEX = 0;
    }
    public KdsLock lock;
    public SwitchCompat awayModeSwitch;

    @Override
    public final void initViews() {
        lock = getCurrentLock();
        if (lock == null) {
            finish();
            // finish is called before the throw, so the activity is already marked finishing when
            // initViews fails.
            throw new IllegalArgumentException("Missing input argument LockID!");
        }

        setContentView(R.layout.activity_kds_lock_away_mode);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.lock_away_mode);
        awayModeSwitch = findViewById(R.id.switch_lock_away_mode);
        // Seeded before the listener is attached, so the stored value does not reach
        // AwayModeCheckListener.
        awayModeSwitch.setChecked(lock.getExt().isAwayMode());
        awayModeSwitch.setOnCheckedChangeListener(new AwayModeCheckListener(this));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_help) {
            AboutDescriptionActivity.launch(this, R.string.lock_away_mode_about, R.layout.fragment_kds_lock_away_mode_about);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final ParamRunnable<Boolean> switchUpdater = new ParamRunnable<Boolean>() {

        @Override
        public void execute(Boolean enable) {
            // The check listener is attached by now, so when this changes the state,
            // AwayModeCheckListener is notified.
            awayModeSwitch.setChecked(enable);
        }
    };

    public final ParamRunnable<Boolean> awayModeChanger = new ParamRunnable<Boolean>() {
        @Override
        public void execute(Boolean enter) {
            // Unboxing the argument means a null Boolean throws NullPointerException before the
            // loading view appears.
            boolean enabled = enter;
            loading.show();
            lockManager.setAwayMode2(enabled, new AwayModeCallback2(KdsLockAwayModeActivity.this, enabled));
        }
    };
}
