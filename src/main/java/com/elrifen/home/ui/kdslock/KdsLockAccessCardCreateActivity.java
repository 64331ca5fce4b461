/*
 * Enrolls an access card (key and command type 3) into lock slot keyAddIndex. On TI-platform
 * locks, startLoading queues createRunnable. That runnable locks the UI through onKeyCreated, then
 * asks lockManager to add the code: success calls sendKeyToLock, failure calls onCreateFailed. The
 * enabled state of createButton serves as the "idle" flag: back, home, master-mode and lock-status
 * handling all check it, and resetCreateState restores it. EventBus is registered in initViews and
 * unregistered in releaseResources. A matching CodeAddedEvent completes the enrolment, and leaving
 * master mode during creation reports failure.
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
import com.elrifen.jni.event.CodeAddedEvent;
import com.elrifen.jni.event.MasterModeEvent;
import com.elrifen.jni.kdslock.AccessCardCreateClickListener;
import com.elrifen.jni.kdslock.KdsLockKeyBaseActivity;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SharedPrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KdsLockAccessCardCreateActivity extends KdsLockKeyBaseActivity {
    public static final int DEFAULT_INDEX = 0X0;
    public Button createButton;

    @Override
    public final void initViews() {
        setContentView(R.layout.activity_kds_lock_access_card_create);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = findViewById(R.id.toolbar_title);
        // The slot number fills the title template, so keyAddIndex 5 shows the card title for slot
        // 5.
        title.setText(AppUtils.getString(R.string.lock_access_card_tmpl, keyAddIndex));

        createButton = findViewById(R.id.btn_create);
        createButton.setOnClickListener(new AccessCardCreateClickListener(this));
        // Paired with the unregister in releaseResources; the @Subscribe methods receive events
        // only between these two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void releaseResources() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void startLoading() {
        // Only TI-platform locks use createRunnable, queued as a task; every other platform keeps
        // the base class flow.
        if (lock.getExt().getPlatform() == DevicePlatform.TI) {
            addTask(createRunnable);
        } else {
            super.startLoading();
        }
    }


    public final Runnable createRunnable = new Runnable() {
        @Override
        public void run() {
            // Called before the request, so the button and the up arrow are already disabled while
            // the lock works.
            onKeyCreated();
            // The first argument 3 is the same access-card type returned by getKeyType and
            // getCommandType, and the slot is the one being enrolled.
            lockManager.addLockCodeWithTimeout(3, keyAddIndex, 30000, new Converter<byte[], AlfredError>() {
                @Override
                public void onSucc(byte[] data) {
                    BaseTaskActivity.post(new KdsLockAccessCardCreateRunnable(KdsLockAccessCardCreateActivity.this));
                    sendKeyToLock();
                }

                @Override
                public void onFail(AlfredError error) {
                    // initiate key creation failed.
                    onCreateFailed(null);
                }
            });
        }
    };

    @Override
    public final String getKeyValue() {
        return null;
    }

    @Override
    public final byte getKeyType() {
        return 3;
    }

    @Override
    public final byte getCommandType() {
        return 3;
    }

    @Override
    public final void finishWithResult() {
        super.finishWithResult();
        finish();
    }

    @Override
    public final void onCreateFailed(String message) {
        // Posted because it can be called from the lockManager callback. The UI is reset first,
        // then a dialog shows the given message, or the default failure string when the message is
        // null or empty.
        BaseTaskActivity.post(new Runnable() {
            @Override
            public void run() {
                resetCreateState();
                new NotifyDialog(KdsLockAccessCardCreateActivity.this, TextUtils.isEmpty(message) ? AppUtils.getString(R.string.lock_access_card_create_failed) : message).show();
            }
        });
    }

    @Override
    public final void onKeyCreated() {
        // A disabled createButton marks creation as running for every handler below, and
        // keep-ble-connection stays true until resetCreateState clears it.
        BaseTaskActivity.post(new Runnable() {
            @Override
            public void run() {
                createButton.setEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                SharedPrefs.put("keep-ble-connection", true);
            }
        });
    }

    /**
     * Undoes onKeyCreated and puts the button label back to the common create text.
     */
    public final void resetCreateState() {
        createButton.setText(R.string.common_create);
        createButton.setEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPrefs.put("keep-ble-connection", false);
    }

    @Override
    public final void onBackPressed() {
        // Back leaves the screen only while idle; during creation it just logs.
        if (createButton.isEnabled()) {
            finish();
        } else {
            printLongBuffered("# Creating operate is running, backward is forbidden!");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvKdsLockKeyCreated(final CodeAddedEvent event) {
        printFormattedChunked("onEvKdsLockKeyCreated {did: %s, type: %d, index: %d}", event.did, event.type, event.index);
        String didLock = lock.getDid();
        // Only an event for this lock, of type 3 and for the slot being enrolled, completes
        // creation; events for other locks, types or slots are ignored.
        if (event.did.equals(didLock) && event.type == 3 && event.index == keyAddIndex) {
            resetCreateState();
            sendKeyToLock();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvMasterMode(final MasterModeEvent event) {
        printFormattedChunked("onEvMasterMode {did: %s, enter: %s}", event.did, event.enter);
        String did = lock.getDid();
        // Only leaving master mode on this lock counts. When idle it is ignored; during creation
        // it resets the screen and reports failure.
        if (event.did.equals(did) && !event.enter) {
            // exit master mode while key creating.
            if (createButton.isEnabled()) return;
            resetCreateState();
            new NotifyDialog(this, AppUtils.getString(R.string.lock_access_card_create_failed)).show();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow follows the same idle rule as back, and the item still goes to super in
        // both cases.
        if (item.getItemId() == android.R.id.home) {
            if (createButton.isEnabled()) {
                finish();
            } else {
                printLongBuffered("# Creating operate is running, backward is forbidden!");
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onLockStatus(KdsLock lockStatus) {
        // Status from other locks, or any status while idle, is ignored. During creation a dialog
        // offers to abort, and confirming resets the state before finishing.
        if (!lockStatus.getDid().equals(lock.getDid())) return;
        if (createButton.isEnabled()) return;
        // creation is running: offer to abort and leave
        new NotifyDialog(this,
                AppUtils.getString(R.string.lock_access_card_create_abort_title),
                AppUtils.getString(R.string.lock_access_card_create_abort_tips),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetCreateState();
                        finish();
                    }
                }).show();
    }
}
