package com.elrifen.home.business.logger

import com.elrifen.home.base.BaseTaskObject
import com.elrifen.jni.log.LogData
import kotlinx.coroutines.sync.withLock

object LogBuffer : BaseTaskObject() {

    fun release() {
        runTaskIO { logReadTask() }
    }

    fun write(
        message: String,
        deviceID: String,
        deviceType: String,
        model: String,
    ) {
        runTaskIO {
            // Taking fileMutex serialises queue changes with the writer and reader tasks that
            // share it.
            fileMutex.withLock {
                logQueue.add(
                    LogData(
                        message,
                        deviceID,
                        deviceType,
                        model,
                    )
                )
            }
            // The queue add finishes before this check, so a running writer can pick up the new
            // entry; only one writer job is started at a time.
            if (logJob?.isActive == true) return@runTaskIO
            logJob = runTaskIO { logWriteTask() }
        }
    }

    // Parses one JSON line into a LogData and adds it to the buffer
    private class LineReader(
        private val buffer: MutableList<LogData>
    ) : (String) -> Unit {
        /**
         * Each line is parsed on its own, so one bad line drops only that entry and the rest still
         * load.
         */
        override fun invoke(line: String) {
            try {
                val log = gson.fromJson(line, LogData::class.java)
                buffer.add(log)
            } catch (e: Exception) {
                // malformed lines are skipped
            }
        }
    }
}
