/*
 * Shows and changes a lock's auto-lock setting with a switch. A toggle reverts the switch at once
 * and sends a command to the lock. Only a successful reply stores the new value and checks the
 * switch again. Channel-2 locks that have a master device send through DeviceManager. Other locks
 * go through toggleCallback, which also writes the value to device data.
 */
package com.elrifen.home.ui.autounlock;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.base.Callback;
import com.elrifen.home.base.ResultCallback;
import com.elrifen.home.business.LockBusiness;
import com.elrifen.home.business.device.DeviceManager;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.DeviceBean;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.ui.kdslock.AboutDescriptionActivity;
import com.elrifen.home.ui.kdslock.BaseKdsLockActivity;
import com.elrifen.home.util.SnackbarUtil;
import com.elrifen.home.widget.LoadingDialog;
import com.elrifen.home.widget.TallLabelView;

import java.util.HashMap;
import java.util.Map;

public class KdsLockAutoLockActivity extends BaseKdsLockActivity {

    private SwitchCompat autoLockSwitch;
    LoadingDialog progressDialog;
    KdsLock lock;
    /**
     * Sets the switch from its param; it is always started through runOnUiThread, and param must
     * be assigned just before that.
     */
    Callback<Boolean> setCheckedCallback = new Callback<Boolean>() {

        @Override
        public void call(Boolean data) {
            KdsLockAutoLockActivity.this.autoLockSwitch.setChecked(data);
        }
    };


    @Override
    public final void initView() {
        lock = getInputLock();
        // Without a lock the screen is closed, and the exception stops the rest of setup from
        // running.
        if(lock == null) {
            finish();
            throw new IllegalArgumentException("Missing input argument LockID!");
        }

        setContentView(R.layout.activity_kds_lock_auto_lock);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView titleTV = findViewById(R.id.toolbar_title);
        titleTV.setText(R.string.lock_auto_lock);

        autoLockSwitch = findViewById(R.id.switch_lock_auto_lock);
        autoLockSwitch.setChecked(lock.getExt().isAutoLock());
        autoLockSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                        // Needed because the code below calls setChecked too: those calls fire
                        // this listener again with the stored value, and this check ends them
                        // without sending a second command.
                        if(lock.getExt().isAutoLock() == isChecked) {
                            return;
                        }
                        // The switch keeps showing the stored state until the lock confirms the
                        // change.
                        KdsLockAutoLockActivity.this.autoLockSwitch.setChecked(!isChecked);

                        DeviceBean master = lock.getMaster();
                        // channel 2: the command goes through the master device
                        if(lock.getChannel() == 2
                                && master != null) {
                            String masterDeviceID = master.getDeviceID();
                            String lockDeviceID = lock.getDeviceID();
                            progressDialog.show();
                            DeviceManager dm = DeviceManager.getInstance();
                            dm.sendCommand(masterDeviceID, lockDeviceID, (byte) 4, new byte[] {},
                                    new LockBusiness.LockOperationCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // The stored value changes before the switch is set,
                                            // so the listener's guard ignores that setChecked
                                            // call.
                                            lock.getExt().setAutoLock(isChecked);
                                            setCheckedCallback.param = isChecked;
                                            runOnUiThread(setCheckedCallback);
                                            progressDialog.dismiss();
                                        }

                                        @Override
                                        public void onError(AlfredError e) {
                                            progressDialog.dismiss();
                                            SnackbarUtil.show(layout, R.string.lock_auto_lock_failed);
                                        }
                                    });

                        } else {
                            toggleCallback.param = isChecked;
                            runLockTask(toggleCallback);
                        }
                    }
                });

        TallLabelView autoLockLayout = findViewById(R.id.lyt_auto_lock_about);
        autoLockLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KdsLockAutoLockActivity.this,
                        AboutDescriptionActivity.class);
                // Both extras are resource IDs: a title string and a description layout.
                intent.putExtra("Title", R.string.lock_auto_lock_about);
                intent.putExtra("Descrption", R.layout.fragment_kds_lock_auto_relock_about);
                startActivity(intent);
            }
        });

        // Created last in initView; the switch listener and toggleCallback use it only after the
        // user toggles.
        progressDialog = new LoadingDialog(KdsLockAutoLockActivity.this);
    }


    /**
     * Direct path, used for any lock that is not channel 2 with a master; the new value comes in
     * as the param set by the listener.
     */
    private Callback<Boolean> toggleCallback = new Callback<Boolean>() {

        @Override
        public void call(final Boolean enable) {
            progressDialog.show();
            lockController.sendCommand((byte) 4, new byte[]{}, new ResultCallback() {

                @Override
                public void onFail(Object msg) {
                    progressDialog.dismiss();
                    SnackbarUtil.show(layout, R.string.lock_auto_lock_failed);
                }

                @Override
                public void onSucc(Object msg) {
                    lock.getExt().setAutoLock(enable);
                    setCheckedCallback.param = enable;
                    runOnUiThread(setCheckedCallback);

                    // Only this path saves the value as device data, as 1 or 0: enabling sends
                    // {"autolock": 1} for the lock's did.
                    Map<String, Integer> dataMap = new HashMap<>();
                    int autoLock = enable ? 1 : 0;
                    dataMap.put("autolock", autoLock);
                    KdsLockAutoLockActivity.updateDeviceData(lock.getDid(), dataMap);
                    progressDialog.dismiss();
                }
            });
        }
    };
}
