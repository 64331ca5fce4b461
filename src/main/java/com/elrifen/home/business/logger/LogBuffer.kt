/*
 * Buffers log entries in a cache file and hands them to LogSender for sending. write queues an
 * entry and starts a background writer if none is active. The writer appends each queued entry as
 * one JSON line and stops after a minute without writes. release cancels the writer, then runs a
 * reader that waits up to a minute for a validated network, passes the file's lines to LogSender
 * and deletes the file. file_Mutex keeps the writer, the reader and write's enqueue step from
 * overlapping.
 */
package com.elrifen.home.business.logger

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.SystemClock
import com.elrifen.home.base.BaseTaskObject
import com.elrifen.jni.helpers.ApiHolder
import com.elrifen.jni.model.LogEntry
import com.google.gson.GsonBuilder
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import java.io.File
import java.util.concurrent.LinkedBlockingQueue

internal object LogBuffer : BaseTaskObject() {

    /**
     * Lives in the keep subdirectory of the app cache. init creates the directory and file if they
     * are missing, and logReadTask deletes the file after handing its lines over.
     */
    private val logFile = File("${ApiHolder.context.cacheDir.path}/keep/cache.log")

    /**
     * LogSender parses the lines back with this same instance, so entries are written and read
     * with one configuration. HTML escaping is off, so characters such as < and = stay literal in
     * the file.
     */
    val gson = GsonBuilder().disableHtmlEscaping().create()

    var releaseJob: Job? = null
    /**
     * write and release check isActive on this job to decide whether to start or cancel the
     * writer.
     */
    private var logJob: Job? = null

    private val logQueue = LinkedBlockingQueue<LogEntry>()
    /**
     * Created unlocked. It guards the queue hand-off, the file appends and the read-and-delete
     * step.
     */
    private val file_Mutex = Mutex(false)

    /**
     * Errors while creating the directory or file are swallowed, so a failure shows only in the
     * trace output and later file operations still run.
     */
    init {
        try {
            trace("# initLogFile")
            trace("# logFile path: ${logFile.path}")
            trace("# logFile size: ${logFile.length()} bytes")

            if (logFile.parentFile?.exists() == false) {
                trace("# Mkdirs \"${logFile.parentFile?.path}\" " + if (logFile.parentFile?.mkdirs() == true) "success" else "failed!")
            }
            if (logFile.exists() == false) {
                trace("# Create \"${logFile.path}\" " + if (!logFile.createNewFile()) "failed!" else "success")
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Returns at once, because the entry is built and queued inside runTask. The isActive check
     * and the writer start run under file_Mutex, so they cannot interleave with the writer
     * draining the queue.
     */
    fun write(callTag: String, methodName: String, description: String, content: String) {
        runTask {
            val logEntry = LogEntry(callTag, methodName, description, content)
            file_Mutex.lock()
            try {
                logQueue.offer(logEntry)
                if (logJob?.isActive != true) {
                    logJob = runTaskIO { logWriteTask() }
                }
            } catch (e: Exception) {
                warn("append logEntry failed: $logEntry")
            } finally {
                file_Mutex.unlock()
            }
        }
    }

    /**
     * Suspends until the reader finishes. The writer is cancelled first so it does not append
     * while the file is read and deleted. Entries still in logQueue stay there.
     */
    suspend fun release() {
        if (logJob?.isActive == true) {
            try {
                logJob?.cancelAndJoin()
                trace("# ${::logWriteTask.name} cancelAndJoin")
            } catch (e: Exception) {
                warn("# ${::logWriteTask.name} cancelAndJoin failed!")
            }
        }
        runTaskIO { logReadTask() }.join()
    }

    private suspend fun logReadTask() {
        trace("${::logReadTask.name} running ...")

        try {
            file_Mutex.lock()
            try {
                val finishTag: String
                // A missing or empty file has length 0, so nothing is sent and the file is left as
                // it is.
                if (logFile.length() == 0L) {
                    finishTag = "Nothing to read, ${::logReadTask.name} finish!"
                } else {
                    // Marks the start of the one-minute wait, and is also used for the read timing
                    // in the trace.
                    val startTime = SystemClock.elapsedRealtime()
                    while (true) {
                        /// 检查网络状态
                        val connected: Boolean
                        val connMgr = ApiHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                        if (connMgr != null) {
                            // Before API 23 activeNetwork is not available, so the network is
                            // taken as connected.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                val network = connMgr.activeNetwork
                                val capabilities = connMgr.getNetworkCapabilities(network)
                                // Only a validated network counts: the system has confirmed
                                // internet access, not just an attached interface.
                                connected = capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                            } else {
                                connected = true
                            }
                        } else {
                            connected = false
                        }
                        if (connected) {
                            val lines = ArrayList<String>()
                            logFile.forEachLine {
                                lines.add(it)
                            }
                            trace("Read from logFile ${lines.size} lines data, cost ${SystemClock.elapsedRealtime() - startTime} ms")
                            if (lines.isNotEmpty()) {
                                LogSender.add(lines)
                            }
                            // The file is deleted after its lines are queued, so the same lines
                            // are not sent again on a later release. A later appendText creates
                            // the file again.
                            finishTag = "cleaning \"${logFile.path}\" " + if (logFile.delete() == false) "failed!" else "success"
                            break
                        } else {
                            // Checked once a second, so with no network about 60 checks pass
                            // before giving up, and the file is kept for a later release. The
                            // mutex stays held the whole time, so write and the writer wait.
                            if (SystemClock.elapsedRealtime() - startTime > 60 * 1000L) {
                                finishTag = "${::logReadTask.name} hasn't worked for a long time, exit!"
                                break
                            } else {
                                delay(1000)
                            }
                        }
                    }
                }
                warn(finishTag)
            } finally {
                file_Mutex.unlock()
            }
        } catch (e: Exception) {
        } finally {
            warn("${::logReadTask.name} finish!")
        }
    }

    private suspend fun logWriteTask() {
        trace("${::logWriteTask.name} running ...")
        try {
            var logEntry: LogEntry?
            var lastWriteTime = SystemClock.elapsedRealtime()

            // This first delay lets several write calls queue entries before the file is first
            // opened.
            delay(1000)
            file_Mutex.lock()
            while (true) {
                try {
                    logEntry = logQueue.poll()
                    while (logEntry != null) {
                        trace("${::logWriteTask.name} writing ...")
                        try {
                            // Writes one JSON object per line, which logReadTask and
                            // LogSender.add(List) depend on. A failed append drops that entry but
                            // still counts as activity.
                            logFile.appendText(gson.toJson(logEntry) + "\n")
                        } catch (e: Exception) {
                        } finally {
                            lastWriteTime = SystemClock.elapsedRealtime()
                        }
                        logEntry = logQueue.poll()
                    }
                } finally {
                    // The lock is released between rounds so write can enqueue and the reader can
                    // take the file.
                    file_Mutex.unlock()
                }
                // Example: the last append is at 10 s and checks follow at about 11 s, 12 s and so
                // on. The first check after 70 s ends the task, and the next write starts a new
                // one.
                if (SystemClock.elapsedRealtime() - lastWriteTime > 60 * 1000L) {
                    warn("${::logWriteTask.name} hasn't worked for a long time, exit!")
                    break
                }
                delay(1000)
                file_Mutex.lock()
            }
        } catch (e: Exception) {
        }
    }
}
