/*
 * Sends log entries through ApiHolder.keepAliveApi.keepAlive from an in-memory queue. Entries
 * arrive one at a time, or as JSON lines read from LogBuffer's cache file. Either add starts the
 * sender coroutine when none is active. The sender drains the queue once a second, waits 250 ms
 * before each call, and stops after a minute in which no entry was attempted.
 */
package com.elrifen.home.business.logger

import android.os.SystemClock
import com.elrifen.home.base.BaseTaskObject
import com.elrifen.jni.helpers.ApiHolder
import com.elrifen.jni.model.LogEntry
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import java.util.concurrent.ConcurrentLinkedQueue

internal object LogSender : BaseTaskObject() {

    private var sendJob: Job? = null

    private val sendQueue = ConcurrentLinkedQueue<LogEntry>()
    private val send_Mutex = Mutex(false)

    /**
     * Queues the entry directly, without going through the cache file.
     */
    fun add(logEntry: LogEntry) {
        runTaskIO {
            sendQueue.offer(logEntry)
            if (sendJob?.isActive != true) {
                sendJob = runTaskIO { logSendTask() }
            }
        }
    }

    fun add(logList: List<String>) {
        runTaskIO {
            val gson = LogBuffer.gson
            for (log in logList) {
                try {
                    // Each line is parsed on its own, so a line that fails to parse is skipped and
                    // the rest still go through.
                    sendQueue.offer(gson.fromJson(log, LogEntry::class.java))
                } catch (_: Exception) {
                }
            }
            // If every line failed and the queue is empty, no sender is started.
            if (sendQueue.isNotEmpty()) {
                if (sendJob?.isActive != true) {
                    sendJob = runTaskIO { logSendTask() }
                }
            }
        }
    }

    private suspend fun logSendTask() {
        trace("${::logSendTask.name} running ...")
        try {
            var logEntry: LogEntry?
            var keepWorkTime = SystemClock.elapsedRealtime()
            while (true) {
                delay(1000)
                while (sendQueue.isNotEmpty()) {
                    try {
                        send_Mutex.lock()
                        try {
                            logEntry = sendQueue.poll()
                        } finally {
                            send_Mutex.unlock()
                        }
                        if (logEntry != null) {
                            warn("${::logSendTask.name} sending ...")
                            delay(250)
                            // A failing call is swallowed and the entry is not queued again.
                            // keepWorkTime is still refreshed in the finally block.
                            ApiHolder.keepAliveApi.keepAlive(logEntry.methodName, logEntry.description, logEntry.content, logEntry.callTag)
                        }
                    } catch (e: Exception) {
                    } finally {
                        keepWorkTime = SystemClock.elapsedRealtime()
                    }
                }
                // Counts from the last attempted entry, so after a burst the task idles for about
                // 60 one-second checks before it exits.
                if (SystemClock.elapsedRealtime() - keepWorkTime > 60 * 1000L) {
                    warn("${::logSendTask.name} hasn't worked for a long time, exit!")
                    break
                }
            }
        } catch (e: Exception) {
        }
    }
}
