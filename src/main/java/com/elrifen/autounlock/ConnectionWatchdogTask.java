/*
 * A TimerTask that, on each run, queues a 0xAA write packet built from the lock's defaultCode and
 * passes no result callback. A run that finds the lock manager busy with a task adds nothing.
 */
package com.elrifen.autounlock;

import com.elrifen.home.business.smartlock.LockController;
import com.elrifen.jni.common.ByteUtils;

import java.util.TimerTask;

public final class ConnectionWatchdogTask extends TimerTask {
   public final LockController lock;

   public ConnectionWatchdogTask(LockController lock) {
      this.lock = lock;
   }

   // Queues a 0xAA command unless a task is already running
   @Override
   public void run() {
      LockController lock = this.lock;
      if(!lock.lockManager.isCurrentTaskRunning()) {
         byte[] command = ByteUtils.buildPacket((byte)-86, lock.defaultCode);
         lock.lockManager.addWriteTask((byte)-86, command, 5000L, null);
      }
   }
}
