/*
 * TimerTask that BluetoothCharacteristicCallbackHandler.onConnected2 schedules every 3 s to check
 * the head of the shared task queue. A head task whose isTimedOut is true gets REQUEST_TIMEOUT,
 * and the queue moves on through runNextTask.
 */
package com.elrifen.autounlock;

import com.elrifen.home.business.smartlock.BleSmartLock;
import com.elrifen.home.business.smartlock.CommandTaskQueue;
import com.elrifen.home.model.AlfredError;

import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class TaskTimeoutTask extends TimerTask {
   public final CommandTaskQueue service;

   public TaskTimeoutTask(BleSmartLock smartLock) {
      // BleSmartLock is stored through its CommandTaskQueue type, and only queue methods are used
      // on it.
      this.service = smartLock;
   }

   @Override
   public void run() {
      CommandTaskQueue service = this.service;
      ConcurrentLinkedQueue<CommandTaskQueue.QueuedTask> taskQueue = CommandTaskQueue.taskQueue;
      synchronized(taskQueue) {
         service.verbose("# Checking taskQueue ...");
         if(taskQueue.isEmpty()) {
            service.verbose("# Task queue is empty");
         } else {
            // Only the head is checked; tasks behind it are not examined in this run.
            CommandTaskQueue.QueuedTask task = taskQueue.peek();
            service.verbose("# Pick one task {uuid: \"%s\", cmd: 0x%02X}", task.uuid, task.cmd);
            if(task.isTimedOut()) {
               UnlockCallback callback = task.callback;
               if(callback != null) {
                  callback.onFail(AlfredError.REQUEST_TIMEOUT);
               }

               service.runNextTask();
            }
         }
      }
   }
}
