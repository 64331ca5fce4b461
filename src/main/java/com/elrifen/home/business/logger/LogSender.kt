package com.elrifen.home.business.logger

import com.elrifen.home.base.BaseTaskObject
import com.elrifen.jni.log.LogData
import kotlinx.coroutines.sync.withLock

object LogSender : BaseTaskObject() {

    fun add(log: LogData) {
        runTaskIO {
            sendMutex.withLock {
                sendQueue.add(log)
            }
            // Only one sender job runs at a time; a live job drains entries queued here.
            if (sendJob?.isActive == true) return@runTaskIO
            sendJob = runTaskIO { logSendTask() }
        }
    }

    /**
     * The whole list is added under one lock hold, keeping it contiguous in sendQueue.
     */
    fun add(logs: List<LogData>) {
        runTaskIO {
            sendMutex.withLock {
                sendQueue.addAll(logs)
            }
            if (sendJob?.isActive == true) return@runTaskIO
            sendJob = runTaskIO { logSendTask() }
        }
    }
}
