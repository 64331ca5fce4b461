/*
 * Gives subclasses shared logging helpers, main-thread scheduling and coroutine launchers. The
 * formatted log methods build one string with AppUtils.format and pass it to Logger together with
 * TAG. All companion helpers share one main-looper Handler. Every posted Runnable, delayed
 * EventBus post and removal therefore acts on the same queue. Each runTask variant launches in a
 * fresh CoroutineScope, so a job is not bound to this object and can only be cancelled through the
 * Job it returns.
 */
package com.elrifen.home.base

import android.os.Handler
import android.os.Looper
import com.elrifen.home.business.logger.Logger
import com.elrifen.home.model.FutureException
import com.elrifen.home.model.GlobalCoroutineExceptionHandler
import com.elrifen.jni.async.ParamRunnable2
import com.elrifen.jni.callback3.HttpFailure
import com.elrifen.jni.util.AppUtils
import com.elrifen.jni.util.SharedPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

@Suppress("unused")
abstract class BaseTaskObject {
    @JvmField
    protected val TAG = this.javaClass.simpleName

    fun verbose(format: String?, vararg objects: Any?) {
        verbose(AppUtils.format(format, *objects))
    }

    fun debug(format: String?, vararg objects: Any?) {
        debug(AppUtils.format(format, *objects))
    }

    fun error(format: String?, vararg objects: Any?) {
        error(AppUtils.format(format, *objects))
    }

    fun warn(format: String?, vararg objects: Any?) {
        warn(AppUtils.format(format, *objects))
    }

    fun trace(format: String?, vararg objects: Any?) {
        trace(AppUtils.format(format, *objects))
    }

    /**
     * LOGI, LOGE, LOGW and LOGCache map one-to-one onto Logger.addLogCopy, addLog, addLogAlt and
     * writeLog; the single-argument overloads below skip formatting.
     */
    open fun LOGI(format: String?, vararg objects: Any?) {
        Logger.addLogCopy(TAG, AppUtils.format(format, *objects))
    }

    open fun LOGE(format: String?, vararg objects: Any?) {
        Logger.addLog(TAG, AppUtils.format(format, *objects))
    }

    open fun LOGW(format: String?, vararg objects: Any?) {
        Logger.addLogAlt(TAG, AppUtils.format(format, *objects))
    }

    open fun LOGCache(format: String?, vararg objects: Any?) {
        Logger.writeLog(TAG, AppUtils.format(format, *objects))
    }

    /**
     * A null message is still logged, as an empty string, rather than skipped.
     */
    open fun LOGI(message: String?) {
        Logger.addLogCopy(TAG, message ?: "")
    }

    open fun LOGE(message: String?) {
        Logger.addLog(TAG, message ?: "")
    }

    open fun LOGW(message: String?) {
        Logger.addLogAlt(TAG, message ?: "")
    }

    open fun LOGCache(message: String?) {
        Logger.writeLog(TAG, message ?: "")
    }

    // Walks the message in LINE_MAXLENGTH-sized chunks; nothing is output.
    fun verbose(messages: String) {
        val l = messages.length
        var start = 0
        var end = LINE_MAXLENGTH
        // For a 7000-character message the loop takes [0,3072) and [3072,6144), then the tail
        // [6144,7000) after it; a message of at most 3072 characters skips the loop and only the
        // tail is taken.
        while (end < l) {
            messages.substring(start, end)
            start = end
            end += LINE_MAXLENGTH
        }
        messages.substring(start, l)
    }

    // Walks the message in LINE_MAXLENGTH-sized chunks; nothing is output.
    fun debug(messages: String) {
        val l = messages.length
        var start = 0
        var end = LINE_MAXLENGTH
        while (end < l) {
            messages.substring(start, end)
            start = end
            end += LINE_MAXLENGTH
        }
        messages.substring(start, l)
    }

    // Walks the message in LINE_MAXLENGTH-sized chunks; nothing is output.
    fun error(messages: String) {
        val l = messages.length
        var start = 0
        var end = LINE_MAXLENGTH
        while (end < l) {
            messages.substring(start, end)
            start = end
            end += LINE_MAXLENGTH
        }
        messages.substring(start, l)
    }

    // Walks the message in LINE_MAXLENGTH-sized chunks; nothing is output.
    fun warn(messages: String) {
        val l = messages.length
        var start = 0
        var end = LINE_MAXLENGTH
        while (end < l) {
            messages.substring(start, end)
            start = end
            end += LINE_MAXLENGTH
        }
        messages.substring(start, l)
    }

    // Walks the message in LINE_MAXLENGTH-sized chunks; nothing is output.
    fun trace(messages: String) {
        val l = messages.length
        var start = 0
        var end = LINE_MAXLENGTH
        while (end < l) {
            messages.substring(start, end)
            start = end
            end += LINE_MAXLENGTH
        }
        messages.substring(start, l)
    }

    val isMainThread: Boolean
        get() = Looper.getMainLooper().thread === Thread.currentThread()

    companion object {
        private const val LINE_MAXLENGTH = 3072
        // Bound to the main looper when the companion is initialised, so every task posted through
        // these helpers runs on the main thread, whichever thread posts it.
        private val handler = Handler(Looper.getMainLooper())

        @JvmStatic
        fun postTask(task: Runnable) {
            postTask(0, task)
        }

        @JvmStatic
        fun postTask(delay: Long, task: Runnable) {
            // A zero or negative delay falls through to post, which queues the task without any
            // delay.
            if (delay > 0) {
                handler.postDelayed(task, delay)
            } else {
                handler.post(task)
            }
        }

        @JvmStatic
        fun hasPostTask(task: Runnable): Boolean {
            // Handler matches callbacks by Runnable identity, so only the exact instance that was
            // posted is found.
            return handler.hasCallbacks(task)
        }

        @JvmStatic
        fun removePostTask(task: Runnable) {
            handler.removeCallbacks(task)
        }

        @JvmStatic
        fun removePostTasks() {
            // A null token removes every callback and message on the shared handler, including
            // delayed events and tasks that other classes posted here.
            handler.removeCallbacksAndMessages(null)
        }

        @JvmStatic
        fun <P> postTask(task: ParamRunnable2<P>, vararg params: P) {
            postTask(0, task, *params)
        }

        // Stores the params on the task, then posts it.
        @JvmStatic
        fun <P> postTask(delay: Long, task: ParamRunnable2<P>, vararg params: P) {
            // With no params, the task's params field is left as it was.
            if (params.isNotEmpty()) {
                // Copying means later writes to the caller's array don't change what the task
                // receives.
                task.params = params.copyOf()
            }
            postTask(delay, task as Runnable)
        }

        @JvmStatic
        fun postEvent(event: Any) {
            EventBus.getDefault().post(event)
        }

        @JvmStatic
        fun postEvent(delay: Long, event: Any) {
            // A new EventTask is created on each call, and the caller never holds it, so
            // removePostTask can't cancel this event; only removePostTasks clears it.
            postTask(delay, EventTask(), event)
        }

        @JvmStatic
        fun postStickyEvent(event: Any) {
            EventBus.getDefault().postSticky(event)
        }

        @JvmStatic
        fun postStickyEvent(delay: Long, event: Any) {
            postTask(delay, StickyEventTask(), event)
        }

        // These factories forward their arguments unchanged to the matching FutureException
        // constructor.
        @JvmStatic
        fun futureException(code: Int, message: String?): FutureException {
            return FutureException(code, message)
        }

        @JvmStatic
        fun futureException(message: String?): FutureException {
            return FutureException(message)
        }

        @JvmStatic
        fun futureException(error: HttpFailure?): FutureException {
            return FutureException(error)
        }

        @JvmStatic
        fun setKeepConnection(b: Boolean) {
            // The setter and isKeepConnection must use the same preference key.
            SharedPrefs.put("keep-ble-connection", b)
        }

        @JvmStatic
        fun isKeepConnection(): Boolean {
            return SharedPrefs.get(false, "keep-ble-connection") as Boolean
        }
    }

    /**
     * The block waits delayMillis before it runs. Uncaught failures go to a
     * GlobalCoroutineExceptionHandler tagged with TAG.
     */
    fun runTask(delayMillis: Long = 0, block: suspend CoroutineScope.() -> Unit): Job {
        return CoroutineScope(Dispatchers.Default).launch(GlobalCoroutineExceptionHandler(TAG)) {
                // delay with zero returns at once; if the job is cancelled during the wait, block
                // never runs.
                delay(delayMillis)
                block()
        }
    }

    fun runTaskIO(delayMillis: Long = 0, block: suspend CoroutineScope.() -> Unit): Job {
        // Same flow as runTask, but on the IO dispatcher, for blocking work.
        return CoroutineScope(Dispatchers.IO).launch(GlobalCoroutineExceptionHandler(
                TAG
        )) {
                delay(delayMillis)
                block()
        }
    }

    fun runTaskMain(delayMillis: Long = 0, block: suspend CoroutineScope.() -> Unit): Job {
        // block runs on the main thread, so it may touch the UI; the delay suspends without
        // blocking that thread.
        return CoroutineScope(Dispatchers.Main).launch(GlobalCoroutineExceptionHandler(TAG)) {
                delay(delayMillis)
                block()
        }
    }

    private class EventTask : ParamRunnable2<Any?>() {
        override fun execute(vararg params: Any?) {
            // Only the first param is posted; postEvent passes the event as the sole param, so
            // params[0] is that event.
            EventBus.getDefault().post(params[0])
        }
    }

    private class StickyEventTask : ParamRunnable2<Any?>() {
        override fun execute(vararg params: Any?) {
            // Same as EventTask, but the event is posted as sticky.
            EventBus.getDefault().postSticky(params[0])
        }
    }
}
