/*
 * Runnable that tries to send the task at the head of the shared CommandTaskQueue.taskQueue. A
 * task that fails to send gets REQUEST_FAILED, and the service moves on with runNextTask. A task
 * that sends stays at the head, because it is only peeked, not removed.
 */
package com.elrifen.autounlock;

import com.elrifen.home.business.smartlock.CommandTaskQueue;
import com.elrifen.home.model.AlfredError;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class TaskRunnerTask implements Runnable {
   public final CommandTaskQueue service;

   public TaskRunnerTask(CommandTaskQueue service) {
      this.service = service;
   }

   @Override
   public void run() {
      CommandTaskQueue service = this.service;
      ConcurrentLinkedQueue<CommandTaskQueue.QueuedTask> taskQueue = CommandTaskQueue.taskQueue;
      // TaskTimeoutTask synchronizes on the same queue, so the two never act on the head task at
      // the same moment.
      synchronized(taskQueue) {
         service.verbose("# Trying to run a task ...");
         if(taskQueue.isEmpty()) {
            service.verbose("# Task queue is empty");
         } else {
            CommandTaskQueue.QueuedTask task = taskQueue.peek();
            service.verbose("# Pick one task {uuid: \"%s\", cmd: 0x%02X}", task.uuid, task.cmd);
            if(!task.send()) {
               UnlockCallback callback = task.callback;
               if(callback != null) {
                  callback.onFail(AlfredError.REQUEST_FAILED);
               }

               service.runNextTask();
            }
         }
      }
   }
}
