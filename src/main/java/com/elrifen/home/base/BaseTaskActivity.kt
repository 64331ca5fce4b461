package com.elrifen.home.base

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.lifecycleScope
import com.elrifen.home.model.GlobalCoroutineExceptionHandler
import com.elrifen.jni.async.BaseActivity
import com.elrifen.jni.dialog.NotifyDialog
import com.elrifen.jni.util.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Base activity with chunked text helpers, notify dialogs, lifecycle-scoped coroutine launchers
 * and main-thread posting.
 */
abstract class BaseTaskActivity : BaseActivity() {

    /**
     * Splits text into 3072-character slices; a 7000-character string gives slices 0-3072,
     * 3072-6144 and a last one of 6144-7000.
     */
    fun printLong(messages: String) {
        val length = messages.length
        var remaining = 0
        // Walks the text in chunks of 3072 characters
        var i = 3072
        while (i < length) {
            messages.substring(remaining, i)
            remaining = i
            i += 3072
        }
        // The tail is always taken, so an empty string yields one empty slice.
        messages.substring(remaining, length)
    }

    fun printFormatted(fmt: String?, vararg objects: Any?) {
        printLong(AppUtils.format(fmt, *objects))
    }

    fun printFormattedChunked(fmt: String?, vararg objects: Any?) {
        printLongChunked(AppUtils.format(fmt, *objects))
    }

    /**
     * Same 3072-character slicing as printLong.
     */
    fun printLongChunked(messages: String) {
        printLong(messages)
    }

    fun printFormattedBuffered(format: String?, vararg args: Any?) {
        printLongBuffered(AppUtils.format(format, *args))
    }

    /**
     * Same 3072-character slicing as printLong.
     */
    fun printLongBuffered(messages: String) {
        printLong(messages)
    }

    fun logFormattedChunked(format: String?, vararg args: Any?) {
        logLongChunked(AppUtils.format(format, *args))
    }

    /**
     * Same 3072-character slicing as printLong.
     */
    fun logLongChunked(messages: String) {
        printLong(messages)
    }

    /**
     * Resolves both string resources before the title and message overload builds the dialog.
     */
    fun showNotifyDialog(titleRes: Int, messageRes: Int) {
        showNotifyDialog(AppUtils.getString(titleRes), AppUtils.getString(messageRes))
    }

    fun showNotifyDialog(message: String?) {
        NotifyDialog(this, message).show()
    }

    fun showNotifyDialog(title: String?, message: String?) {
        NotifyDialog(this, title, message).show()
    }

    companion object {
        /**
         * Shared handler bound to the main looper, so every task posted through it runs on the UI
         * thread.
         */
        @JvmField
        val mainHandler = Handler(Looper.getMainLooper())

        init {
            PostEventTask()
            PostStickyEventTask()
        }

        /**
         * Launches the block on the IO dispatcher inside the activity's lifecycle scope, so it ends
         * with the activity. Failures are reported under this activity's tag.
         */
        @JvmStatic
        fun runTaskIO(taskActivity: BaseTaskActivity, block: suspend CoroutineScope.() -> Unit): Job {
            return taskActivity.lifecycleScope.launch(
                Dispatchers.IO + GlobalCoroutineExceptionHandler(taskActivity.tag), block = block)
        }

        /**
         * True if any subscription exists for the event class or for any of its supertypes.
         */
        @JvmStatic
        fun <T> hasSubscribers(eventClass: Class<T>): Boolean {
            return EventBus.getDefault().hasSubscriberForEvent(eventClass)
        }

        /**
         * Like runTaskIO, but the context holds only the exception handler, with no dispatcher added.
         */
        @JvmStatic
        fun runTaskMain(taskActivity: BaseTaskActivity, block: suspend CoroutineScope.() -> Unit): Job {
            return taskActivity.lifecycleScope.launch(
                GlobalCoroutineExceptionHandler(taskActivity.tag), block = block)
        }

        /**
         * Static form of the 3072-character slicing; the tail slice is always taken.
         */
        @JvmStatic
        fun logLong(log: String) {
            val length = log.length
            var remaining = 0
            var i = 3072
            while (i < length) {
                log.substring(remaining, i)
                remaining = i
                i += 3072
            }
            log.substring(remaining, length)
        }

        @JvmStatic
        fun logFormatted(format: String?, vararg args: Any?) {
            logLong(AppUtils.format(format, *args))
        }

        @JvmStatic
        fun postEvent(event: Any) {
            EventBus.getDefault().post(event)
        }

        /**
         * A delay of zero or less posts at once instead of scheduling a delayed post.
         */
        @JvmStatic
        fun postDelayed(delayMs: Long, task: Runnable) {
            if (delayMs > 0) {
                mainHandler.postDelayed(task, delayMs)
            } else {
                mainHandler.post(task)
            }
        }

        @JvmStatic
        fun post(task: Runnable) {
            postDelayed(0L, task)
        }
    }
}
