/*
 * Timer task that queues one packet, built from flag 0xaa and the service's emptyStatus, when the
 * service has an idle BLE connection.
 */
package com.elrifen.autounlock;

import com.elrifen.home.business.smartlock.AutoUnlockService;
import com.elrifen.jni.common.ByteUtils;

import java.util.TimerTask;

public final class UnlockRetryTask extends TimerTask {

    public final AutoUnlockService service;

    public UnlockRetryTask(AutoUnlockService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.bleConnection == null) return;
        // Skips this tick while another task is running, so repeated ticks do not queue up behind
        // it.
        if (service.bleConnection.isCurrentTaskRunning()) return;
        byte flag = (byte) 0xaa;
        byte[] content = ByteUtils.buildPacket(flag, service.emptyStatus);
        service.bleConnection.addWriteTask(flag, content, 5000L, null);
    }
}
