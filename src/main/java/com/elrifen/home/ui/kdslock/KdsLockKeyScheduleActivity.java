package com.elrifen.home.ui.kdslock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.KdsLockKey;
import com.elrifen.home.model.Schedule;
import com.elrifen.home.model.Weekday;
import com.elrifen.home.ui.sharedkey.SharedKeyScheduleFragment;
import com.elrifen.jni.async.ParamRunnable;
import com.elrifen.jni.common.ByteUtils;
import com.elrifen.jni.device.LockCommands;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.kdslock.BaseLockActivity;
import com.elrifen.jni.kdslock.KeyUpdateCallback;
import com.elrifen.jni.kdslock.ScheduleDeleteCallback;
import com.elrifen.jni.kdslock.ScheduleSaveClickListener;
import com.elrifen.jni.kdslock.ScheduleUserTypeCallback;
import com.elrifen.jni.kdslock.SetScheduleCallback;
import com.elrifen.jni.kdslock.UserTypeCallback;

import java.util.ArrayList;

/**
 * Edits the schedule of one lock key (extras LockID, LockKey and Schedules, the lock's schedule
 * slots). Saving writes the schedule and the key's user type to the lock, over the gateway or
 * Bluetooth, then sends the key to the cloud and returns LockID and LockKey.
 */
public class KdsLockKeyScheduleActivity extends BaseLockActivity implements SharedKeyScheduleFragment.ScheduleListener {
    /**
     * Lock command that sets a key's user type; payload {code type, key index, user type}.
     */
    public static final byte SET_USER_TYPE = 0x14;

    public KdsLock lock;
    public KdsLockKey lockKey;
    public Schedule[] schedules;
    public SharedKeyScheduleFragment scheduleFragment;
    public Button confirmButton;

    @Override
    public final void initViews() {
        lock = lockRepository.getLock(lockId);
        if (lock == null) {
            throw new IllegalArgumentException("Missing input argument LockID!");
        }
        lockKey = (KdsLockKey) getIntent().getSerializableExtra("LockKey");
        if (lockKey == null) {
            throw new IllegalArgumentException("Missing input argument LockKey!");
        }
        schedules = (Schedule[]) getIntent().getSerializableExtra("Schedules");
        if (schedules == null) {
            throw new IllegalArgumentException("Missing input argument Schedules!");
        }

        setContentView(R.layout.activity_shared_key_schedule);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(lockKey.printName());

        Bundle bundle = new Bundle();
        bundle.putSerializable("Schedule", lockKey.getSchedule(lock.getExt().getTimeZone()));
        scheduleFragment = new SharedKeyScheduleFragment();
        scheduleFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.view_shared_key_schedule, scheduleFragment).commit();

        confirmButton = findViewById(R.id.btn_shared_key_schedule_confirm);
        confirmButton.setOnClickListener(new ScheduleSaveClickListener(this));
    }

    @Override
    public final void onWeekdaysChanged(boolean[] weekdays, boolean weekOn) {
        confirmButton.setEnabled(!weekOn || Weekday.isAnyDaySet(weekdays));
    }

    /**
     * User type 0 lets the key open at any time; a scheduled key becomes a week-day (2) or a
     * year-day (1) schedule user.
     */
    public final byte[] buildUserTypeParams(boolean scheduled) {
        byte[] params = new byte[16];
        params[0] = (byte) KdsLockKey.getCodeType(lockKey.getType());
        params[1] = (byte) lockKey.getIndex();
        params[2] = (byte) (!scheduled ? 0 : (lockKey.getScheduleType() == 2 ? 2 : 1));
        return params;
    }

    /**
     * Gateway path: sets the key's user type, then UserTypeCallback sends the key to the cloud.
     */
    public static void setLockUser(KdsLockKeyScheduleActivity activity, boolean scheduled) {
        LockCommands commands = LockCommands.getInstance();
        commands.trace("Set lock user type {scheduled: %s} ...", scheduled);
        commands.sendDefault(activity.lock.getMasterID(), activity.lock.getDeviceID(), SET_USER_TYPE,
                activity.buildUserTypeParams(scheduled), new UserTypeCallback(activity));
    }

    public static void returnResult(KdsLockKeyScheduleActivity activity) {
        Intent intent = new Intent();
        intent.putExtra("LockID", activity.lockId);
        intent.putExtra("LockKey", activity.lockKey);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Bluetooth path of removing the schedule.
     */
    public final Runnable clearScheduleTask = new Runnable() {
        @Override
        public void run() {
            loading.show();
            lockManager.deleteSchedule(lockKey.getScheduleType(), lockKey.getScheduleID(),
                    KdsLockKey.getCodeType(lockKey.getType()), new ScheduleDeleteCallback(KdsLockKeyScheduleActivity.this));
        }
    };

    /**
     * Bluetooth path of writing the edited schedule into the slot given as argument; the frame is
     * the one the gateway path of ScheduleSaveClickListener sends.
     */
    public final ParamRunnable<Integer> scheduleCallback = new ParamRunnable<Integer>() {
        @Override
        public void execute(Integer scheduleID) {
            loading.show();
            Schedule schedule = scheduleFragment.buildSchedule();
            int codeType = KdsLockKey.getCodeType(lockKey.getType());
            byte[] params = new byte[16];
            params[0] = (byte) (int) scheduleID;
            byte command;
            if (schedule.getType() == 2) {
                params[1] = (byte) codeType;
                params[2] = (byte) lockKey.getIndex();
                params[3] = schedule.getWeekdaysMask();
                String[] start = schedule.getStart().split(":");
                String[] end = schedule.getEnd().split(":");
                params[4] = Byte.parseByte(start[0]);
                params[5] = Byte.parseByte(start[1]);
                params[6] = Byte.parseByte(end[0]);
                params[7] = Byte.parseByte(end[1]);
                command = 11;
            } else {
                params[1] = (byte) lockKey.getIndex();
                params[2] = (byte) codeType;
                // The lock counts local seconds: UTC plus the zone's current offset.
                long offset = schedule.getTimeZone().getOffset(System.currentTimeMillis()) / 1000L;
                System.arraycopy(ByteUtils.longToBytes(Long.parseLong(schedule.getStart()) + offset), 0, params, 3, 4);
                System.arraycopy(ByteUtils.longToBytes(Long.parseLong(schedule.getEnd()) + offset), 0, params, 7, 4);
                command = 14;
            }
            lockManager.sendCommand(command, params, new SetScheduleCallback(KdsLockKeyScheduleActivity.this, scheduleID));
        }
    };

    /**
     * Bluetooth path of setting the key's user type; the argument tells whether a schedule is set.
     */
    public final ParamRunnable<Boolean> userCallback = new ParamRunnable<Boolean>() {
        @Override
        public void execute(Boolean scheduled) {
            lockManager.sendCommand(SET_USER_TYPE, buildUserTypeParams(scheduled),
                    new ScheduleUserTypeCallback(KdsLockKeyScheduleActivity.this));
        }
    };

    /**
     * Sends the key with its new schedule to the cloud; KeyUpdateCallback returns the result.
     */
    public final Runnable loadKeysTask = new Runnable() {
        @Override
        public void run() {
            ArrayList<KdsLockKey> keys = new ArrayList<>();
            keys.add(lockKey);
            ApiHolder.deviceShareApi.postKeys(lock.getDid(), keys, null, new KeyUpdateCallback(KdsLockKeyScheduleActivity.this));
        }
    };
}
