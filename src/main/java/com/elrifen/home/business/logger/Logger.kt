/*
 * Routes string-argument log calls to two places: writeLog hands fields to LogBuffer.write, while
 * the three addLog variants wrap them in a LogEntry queued on LogSender. Each entry point ignores
 * calls with fewer than two arguments and never forwards args[0]. ensureRelease starts a LogBuffer
 * release task unless the stored one is still active.
 */
package com.elrifen.home.business.logger

import com.elrifen.home.base.BaseTaskObject
import com.elrifen.jni.model.LogEntry

object Logger : BaseTaskObject() {

    @JvmStatic
    fun writeLog(vararg args: String) {
        if (args.size >= 2) {
            val callTag = args[0]
            val methodName = args[1]
            var description = ""
            var content = ""
            var sender = ""
            // Only exactly five arguments fill these fields; four arguments, for example, leave
            // all three empty.
            if (args.size == 5) {
                description = args[2]
                content = args[3]
                sender = args[4]
            }
            // LogBuffer.write receives args[1] to args[4] in that order.
            writeEntry(methodName, description, content, sender)
        }
    }

    @JvmStatic
    fun addLog(vararg args: String) {
        if (args.size < 2) return
        addEntry(*args)
    }

    @JvmStatic
    fun addLogCopy(vararg args: String) {
        if (args.size < 2) return
        addEntry(*args)
    }

    @JvmStatic
    fun addLogAlt(vararg args: String) {
        if (args.size < 2) return
        addEntry(*args)
    }

    private fun addEntry(vararg args: String) {
        // With two to four arguments, only args[1] is kept and the other fields become empty
        // strings.
        if (args.size == 5) {
            LogSender.add(
                LogEntry(args[1], args[2], args[3], args[4])
            )
        } else {
            LogSender.add(
                LogEntry(args[1], "", "", "")
            )
        }
    }

    @JvmStatic
    fun ensureRelease() {
        // The != true test also treats a null job as inactive, so the first call starts one.
        if (LogBuffer.releaseJob?.isActive != true) {
            LogBuffer.releaseJob =
                LogBuffer.runTaskIO { LogBuffer.release() }
        }
    }

    private fun writeEntry(callTag: String, methodName: String, description: String, content: String) {
        LogBuffer.write(callTag, methodName, description, content)
    }
}
