/*
 * Drives fingerprint enrollment into one slot, keyAddIndex, on the current lock. On TI-platform
 * locks startLoading queues createRunnable, which switches the UI to its running state and asks
 * lockManager to add the code with a 90-second timeout. Other platforms take the base-class path.
 * Success arrives through the converter or a CodeAddedEvent. Failure arrives through onFail, a
 * MasterModeEvent exit or onLockStatus. The create button's enabled state is the in-progress flag:
 * onKeyCreated clears it, resetCreateState restores it, and the back, master-mode and lock-status
 * handlers read it. The "keep-ble-connection" preference is true only while that flag is cleared.
 */
package com.elrifen.home.ui.kdslock;

import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.DevicePlatform;
import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.dialog.NotifyDialog;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.elrifen.jni.kdslock.KdsLockKeyBaseActivity;
import com.elrifen.jni.kdslock.TouchKeyCreateClickListener;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SharedPrefs;
import com.elrifen.jni.event.CodeAddedEvent;
import com.elrifen.jni.event.MasterModeEvent;

import org.greenrobot.eventbus.ThreadMode;

public class KdsLockTouchKeyCreateActivity extends KdsLockKeyBaseActivity {
    /**
     * Disabled while an enrollment runs. Several handlers use this state to decide whether to act.
     */
    public Button createButton;

    @Override
    public final void initViews() {
        setContentView(R.layout.activity_kds_lock_touch_key_create);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(
                AppUtils.getString(R.string.lock_fingerprint_tmpl, keyAddIndex));

        createButton = findViewById(R.id.btn_create);
        createButton.setOnClickListener(new TouchKeyCreateClickListener(this));

        EventBus.getDefault().register(this);
    }

    @Override
    public final void releaseResources() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void startLoading() {
        // Only TI-platform locks use createRunnable. Every other platform keeps the base-class
        // loading flow.
        if (lock.getExt().getPlatform() == DevicePlatform.TI) addTask(createRunnable);
        else super.startLoading();
    }

    public final Runnable createRunnable = new Runnable() {
        @Override
        public void run() {
            // Despite its name, onKeyCreated marks the start of enrollment. It posts the switch to
            // the running UI before the command goes out.
            onKeyCreated();
            // Passes command type 2 (the same value getCommandType returns), the target slot, and
            // a timeout of 90000 ms, which is 90 seconds.
            lockManager.addLockCodeWithTimeout(
                    2, keyAddIndex, 90000,
                    new Converter<byte[], AlfredError>() {
                        @Override
                        public void onFail(AlfredError e) {
                            // A null message makes onCreateFailed show the default
                            // fingerprint-failure text.
                            onCreateFailed(null);
                        }

                        @Override
                        public void onSucc(byte[] result) {
                            // The result runnable is posted through BaseTaskActivity.post, and
                            // then the key is sent to the lock directly from this callback.
                            BaseTaskActivity.post(new KdsLockTouchKeyCreateRunnable(KdsLockTouchKeyCreateActivity.this));
                            sendKeyToLock();
                        }
                    }
            );
        }
    };

    @Override
    public final byte getCommandType() {
        // Command type 2 matches the lock code type declared by the fingerprint list screen.
        return 2;
    }

    @Override
    public final String getKeyValue() {
        return null;
    }

    @Override
    public final byte getKeyType() {
        // Key type 4 is the fingerprint type. It is the same value filtered in
        // onEvKdsLockKeyCreated and counted on the settings screen.
        return 4;
    }

    @Override
    public final void finishWithResult() {
        super.finishWithResult();
        // The base result is delivered first, and then this screen closes.
        finish();
    }

    @Override
    public final void onCreateFailed(String message) {
        // The reset and the dialog are posted rather than run inline, because this method is
        // reached from the lock callback in createRunnable.
        BaseTaskActivity.post(new Runnable() {
            @Override
            public void run() {
                resetCreateState();
                // Both null and empty messages fall back to the generic fingerprint-failure
                // string.
                new NotifyDialog(KdsLockTouchKeyCreateActivity.this, TextUtils.isEmpty(message) ? AppUtils.getString(R.string.lock_fingerprint_create_failed) : message).show();
            }
        });
    }

    @Override
    public final void onKeyCreated() {
        BaseTaskActivity.post(new Runnable() {
            @Override
            public void run() {
                createButton.setText(R.string.lock_fingerprint_create_running);
                createButton.setEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                // Keeps the BLE link flagged as needed for the whole enrollment. resetCreateState
                // clears it.
                SharedPrefs.put("keep-ble-connection", Boolean.TRUE);
            }
        });
    }

    /**
     * Runs on the caller's thread. Here every caller is a main-thread event handler, a posted
     * runnable or a dialog click.
     */
    public final void resetCreateState() {
        createButton.setText(R.string.common_create);
        createButton.setEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPrefs.put("keep-ble-connection", Boolean.FALSE);
    }

    @Override
    public final void onBackPressed() {
        // While enrollment runs, back is refused and only logged, so the user cannot leave
        // mid-operation.
        if (createButton.isEnabled()) finish();
        else printLongBuffered("# Creating operate is running, backward is forbidden!");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvKdsLockKeyCreated(CodeAddedEvent event) {
        printFormattedChunked("onEvKdsLockKeyCreated {did: %s, type: %d, index: %d}", event.did, event.type, event.index);
        String did = lock.getDid();
        // Only an event with the same did, type 4 and this slot counts. For example, with
        // keyAddIndex 3 the event {did: same, type: 4, index: 3} passes, while index 2 is ignored.
        if (!event.did.equals(did) || !(event.type == 4) || !(event.index == keyAddIndex)) {
            return;
        }
        resetCreateState();
        sendKeyToLock();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvMasterMode(MasterModeEvent event) {
        printFormattedChunked("onEvMasterMode {did: %s, enter: %s}", event.did, event.enter);
        String did = lock.getDid();
        // Other locks, and entering master mode, are ignored. Only leaving master mode matters.
        if (!event.did.equals(did) || event.enter) {
            return;
        }
        if (createButton.isEnabled()) { // no creation in progress
            return;
        }
        // Leaving master mode during an enrollment is treated as a failure, so the UI is reset and
        // the failure dialog is shown.
        resetCreateState();
        new NotifyDialog(KdsLockTouchKeyCreateActivity.this, AppUtils.getString(R.string.lock_fingerprint_create_failed)).show();
    }

    @Override
    public final void onLockStatus(KdsLock lock) {
        // Losing the lock matters only while an enrollment is running. The dialog closes the
        // screen because the enrollment is no longer valid.
        if (!lock.getDid().equals(this.lock.getDid())) return;
        if (createButton.isEnabled()) return; // no operating ongoing
        // The dialog does the reset and closes the screen only when the user taps it.
        new NotifyDialog(
                this, AppUtils.getString(R.string.lock_fingerprint_create_abort_title),
                AppUtils.getString(R.string.lock_fingerprint_create_abort_tips),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetCreateState();
                        finish();
                    }
                }
        ).show();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button goes through onBackPressed so the in-progress guard applies.
        // During enrollment the home arrow is also hidden.
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
