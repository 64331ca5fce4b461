/*
 * Handles the result of the key-schedule query in pairing step 14. A failure is logged and its
 * description goes through PairingTask.postError, which lets pairing continue. A success stores
 * the schedules on the owner's lock and logs them in the lock's time zone. It then gives each key
 * in the lock's key list the schedule that equals it and advances the owner.
 */
package com.elrifen.jni.binding3;

import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.KdsLockKey;
import com.elrifen.home.model.Schedule;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.common.ByteUtils;

public final class ScheduleCallback implements Converter {

    public final PairingTask owner;

    public ScheduleCallback(PairingTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onFail(Object params) {
        AlfredError error = (AlfredError) params;
        owner.logFormatChunkList("## Step%d. get lock schedules failed!", owner.step);
        PairingTask.postError(owner, error.toDescription());
    }

    @Override
    public final void onSucc(Object params) {
        KdsLockKey[] actualSchedules = (KdsLockKey[]) params;
        owner.logFormatChunks("## Step%d. try to get lock schedules successfully", owner.step);
        owner.lock.setLocalKeySchedules(actualSchedules);
        owner.logFormatChunks("## %s", ByteUtils.printSchedules(owner.lock.getLocalKeySchedules(), owner.lock.getExt().getTimeZone()));
        // 插入时间表到APP缓存中
        if (owner.lock.getExt().getKeys() != null) {
            for (KdsLockKey key : owner.lock.getExt().getKeys()) {
                for (KdsLockKey schedule : owner.lock.getLocalKeySchedules()) {
                    // Null schedule entries are skipped, and matching uses equals. If several
                    // schedules equal the same key, the last one in the array is the one left on
                    // it.
                    if (schedule == null || !key.equals(schedule)) {
                        continue;
                    }
                    Schedule s = schedule.getSchedule(owner.lock.getExt().getTimeZone());
                    owner.logFormatChunks("## %s inserts a schedule \"%s\"", key.printName(), s.getScheduleString());
                    key.setSchedule(s);
                }
            }
        }
        // The owner advances whether or not any key received a schedule.
        owner.nextStep();
    }
}
