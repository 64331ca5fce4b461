/*
 * Handles the save tap by comparing the key's stored schedule, read in the lock's time zone, with
 * the one the schedule fragment builds. An unchanged schedule just finishes the activity. A new
 * schedule of type 1 triggers a delete, sent directly when lock.isWifiAccessable() is true and
 * otherwise queued as clearScheduleTask. Any other new schedule gets a slot ID. It is then either
 * packed into a 16-byte command and sent, or its ID is given to scheduleCallback and queued.
 */
package com.elrifen.jni.kdslock;

import android.view.View;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.KdsLockKey;
import com.elrifen.home.model.Schedule;
import com.elrifen.home.ui.kdslock.KdsLockKeyScheduleActivity;
import com.elrifen.jni.common.ByteUtils;
import com.elrifen.jni.device.LockCommands;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SnackbarUtils;

public final class ScheduleSaveClickListener implements View.OnClickListener {
    public final KdsLockKeyScheduleActivity activity;

    public ScheduleSaveClickListener(KdsLockKeyScheduleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        KdsLockKeyScheduleActivity activityKdsLock;
        Schedule oldSchedule = this.activity.lockKey.getSchedule(this.activity.lock.getExt().getTimeZone());
        Schedule newSchedule = this.activity.scheduleFragment.buildSchedule();
        activityKdsLock = this.activity;
        activityKdsLock.printFormattedChunked("# Old schedule: %s", oldSchedule.getScheduleString());
        activityKdsLock = this.activity;
        activityKdsLock.printFormattedChunked("# New schedule: %s", newSchedule.getScheduleString());
        if (oldSchedule.equals(newSchedule)) {
            this.activity.finish();
        } else if (newSchedule.getType() == 1) {
            if (this.activity.lock.isWifiAccessable()) {
                this.activity.loading.show();
                // The loading indicator is shown before the request; ScheduleDeleteRefreshCallback
                // receives the result.
                LockCommands.getInstance().deleteSchedule(this.activity.lock.getMasterID(), this.activity.lock.getDeviceID(), this.activity.lockKey.getScheduleType(), this.activity.lockKey.getScheduleID(), KdsLockKey.getCodeType(this.activity.lockKey.getType()), new ScheduleDeleteRefreshCallback(this.activity));
            } else {
                this.activity.addTask(this.activity.clearScheduleTask);
            }
        } else {
            int scheduleID;
            // A fresh ID is picked only when the old schedule has type 1; otherwise the old
            // schedule's ID is reused.
            if (oldSchedule.getType() == 1) {
                // ML2 devices use the key's own index. Other devices take the first null slot in
                // activity.schedules: [A, null, null] gives 1, and a fully occupied array leaves
                // -1.
                if (this.activity.lock.isDeviceML2()) {
                    scheduleID = this.activity.lockKey.getIndex();
                } else {
                    scheduleID = -1;
                    for (int index = 0; index < this.activity.schedules.length; index++) {
                        if (this.activity.schedules[index] == null) {
                            scheduleID = index;
                            activityKdsLock = this.activity;
                            activityKdsLock.printLongChunked("We found an idel schedule ID " + scheduleID);
                            break;
                        }
                    }
                }
            } else {
                scheduleID = oldSchedule.getId();
            }
            // No free slot: the user sees the full-schedule message with 5 filled into its
            // template, and nothing is sent.
            if (scheduleID == -1) {
                this.activity.printLong("There are none idle schedule ID!");
                SnackbarUtils.showMessage(this.activity.contentView, AppUtils.getString(R.string.lock_key_schedule_error_full_tmpl, Integer.valueOf(5)), 0);
                return;
            }
            if (this.activity.lock.isWifiAccessable()) {
                this.activity.loading.show();
                LockCommands commands = LockCommands.getInstance();
                String masterID = this.activity.lock.getMasterID();
                String deviceID = this.activity.lock.getDeviceID();
                Schedule schedule = this.activity.scheduleFragment.buildSchedule();
                int codeType = KdsLockKey.getCodeType(this.activity.lockKey.getType());
                int keyIndex = this.activity.lockKey.getIndex();
                ScheduleSetCallback callback = new ScheduleSetCallback(this.activity, scheduleID);
                commands.trace("Set lock schedule {type: 0x%02X, id: %d}, key {type: 0x%02X, id: %d} ...", Integer.valueOf(schedule.getType()), Integer.valueOf(scheduleID), Integer.valueOf(codeType), Integer.valueOf(keyIndex));
                // Byte 0 carries the schedule ID cast to a byte. The whole 16-byte array is always
                // passed, with commandLength sent separately.
                byte[] scheduleParams = new byte[16];
                scheduleParams[0] = (byte) scheduleID;
                int commandLength;
                // Type 2 layout is codeType, keyIndex, weekday mask, then start hour and minute
                // and end hour and minute, each parsed from a colon-separated string. For example,
                // "08:30" gives 8 and 30. A non-numeric part, or one above 127, throws
                // NumberFormatException.
                if (schedule.getType() == 2) {
                    scheduleParams[1] = (byte) codeType;
                    scheduleParams[2] = (byte) keyIndex;
                    scheduleParams[3] = schedule.getWeekdaysMask();
                    String[] start = schedule.getStart().split(":");
                    scheduleParams[4] = Byte.valueOf(start[0]).byteValue();
                    scheduleParams[5] = Byte.valueOf(start[1]).byteValue();
                    String[] end = schedule.getEnd().split(":");
                    scheduleParams[6] = Byte.valueOf(end[0]).byteValue();
                    scheduleParams[7] = Byte.valueOf(end[1]).byteValue();
                    commandLength = 11;
                } else if (schedule.getType() == 3) {
                    // Type 3 swaps the order to keyIndex then codeType, and stores start and end
                    // as four-byte values at bytes 3-6 and 7-10.
                    scheduleParams[1] = (byte) keyIndex;
                    scheduleParams[2] = (byte) codeType;
                    // The zone offset in seconds at the current instant is added to the parsed
                    // start and end; a UTC+8 zone gives 28800.
                    long secondOffset = schedule.getTimeZone().getOffset(System.currentTimeMillis()) / (long) 1000;
                    commands.debug("# Lock TimeZone offset seconds: " + secondOffset);
                    long localTime = Long.valueOf(schedule.getStart()).longValue();
                    Object[] startArgs = new Object[]{(long) localTime + secondOffset, localTime};
                    commands.debug("# Start time: %d (UTC time: %d)", startArgs);
                    // Copies the first four bytes of ByteUtils.longToBytes; which part of the long
                    // they hold depends on that helper's byte order.
                    System.arraycopy(ByteUtils.longToBytes(localTime + secondOffset), 0, scheduleParams, 3, 4);
                    localTime = Long.valueOf(schedule.getEnd()).longValue();
                    Object[] endArgs = new Object[]{(long) localTime + secondOffset, localTime};
                    commands.debug("# End time: %d (UTC time: %d)", endArgs);
                    System.arraycopy(ByteUtils.longToBytes(localTime + secondOffset), 0, scheduleParams, 7, 4);
                    commandLength = 14;
                } else {
                    // Other types fail through the same callback with REQUEST_ILLEGAL_PARAMETER
                    // and send nothing.
                    callback.onError(AlfredError.REQUEST_ILLEGAL_PARAMETER);
                    return;
                }
                commands.sendDefault(masterID, deviceID, (byte) commandLength, scheduleParams, callback);
                return;
            }
            // The ID is stored on scheduleCallback before addTask, so the queued task reads it.
            this.activity.scheduleCallback.argument = Integer.valueOf(scheduleID);
            this.activity.addTask(this.activity.scheduleCallback);
        }
    }
}
