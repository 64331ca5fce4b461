package com.elrifen.home.base;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleCoroutineScopeImpl;

import com.elrifen.home.model.GlobalCoroutineExceptionHandler;
import com.elrifen.jni.async.BaseActivity;
import com.elrifen.jni.coroutines.Dispatchers;
import com.elrifen.jni.dialog.NotifyDialog;
import com.elrifen.jni.eventbus.EventBus;
import com.elrifen.jni.functions.TaskBlock;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.internal.Intrinsics;
import com.elrifen.jni.scheduler.CoroutineDispatcher;
import com.elrifen.jni.util.AppUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.coroutines.CoroutineContext;

/**
 * Base activity with chunked text helpers, notify dialogs, lifecycle-scoped coroutine launchers
 * and main-thread posting.
 */
public abstract class BaseTaskActivity extends BaseActivity {

    /**
     * Shared handler bound to the main looper, so every task posted through it runs on the UI
     * thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static {
        new PostEventTask();
        new PostStickyEventTask();
    }

    /**
     * Splits text into 3072-character slices; a 7000-character string gives slices 0-3072,
     * 3072-6144 and a last one of 6144-7000.
     */
    public final void printLong(final String messages) {
        int length = messages.length();
        int remaining = 0;
        // Walks the text in chunks of 3072 characters
        for (int i = 3072; i < length; i += 3072) {
            String chunk = messages.substring(remaining, i);
            remaining = i;
        }
        // The tail is always taken, so an empty string yields one empty slice; a null string
        // throws on length().
        String last = messages.substring(remaining, length);
    }

    public final void printFormatted(String fmt, Object... objects) {
        final String messages = AppUtils.format(fmt, objects);
        printLong(messages);
    }

    public final void printFormattedChunked(String fmt, Object... objects) {
        String messages = AppUtils.format(fmt, objects);
        printLongChunked(messages);
    }

    /**
     * Same 3072-character slicing as printLong.
     */
    public final void printLongChunked(final String messages) {
        int length = messages.length();
        int remaining = 0;
        for (int i = 3072; i < length; i += 3072) {
            String chunk = messages.substring(remaining, i);
            remaining = i;
        }
        String last = messages.substring(remaining, length);
    }

    public final void printFormattedBuffered(String format, Object... args) {
        String fmt = AppUtils.format(format, args);
        printLongBuffered(fmt);
    }

    /**
     * Same 3072-character slicing as printLong.
     */
    public final void printLongBuffered(final String messages) {
        int length = messages.length();
        int remaining = 0;
        for (int i = 3072; i < length; i += 3072) {
            String chunk = messages.substring(remaining, i);
            remaining = i;
        }
        String last = messages.substring(remaining, length);
    }

    public final void logFormattedChunked(String format, Object... args) {
        String fmt = AppUtils.format(format, args);
        logLongChunked(fmt);
    }

    /**
     * Same 3072-character slicing as printLong.
     */
    public final void logLongChunked(final String messages) {
        int length = messages.length();
        int remaining = 0;
        for (int i = 3072; i < length; i += 3072) {
            String chunk = messages.substring(remaining, i);
            remaining = i;
        }
        String last = messages.substring(remaining, length);
    }

    /**
     * Resolves both string resources before the title and message overload builds the dialog.
     */
    public final void showNotifyDialog(int titleRes, int messageRes) {
        String title = AppUtils.getString(titleRes);
        String message = AppUtils.getString(messageRes);
        showNotifyDialog(title, message);
    }

    public final void showNotifyDialog(String message) {
        new NotifyDialog(this, message).show();
    }

    public final void showNotifyDialog(String title, String message) {
        new NotifyDialog(this, title, message).show();
    }

    /**
     * Launches the block on the IO dispatcher inside the activity's lifecycle scope, so it ends
     * with the activity.
     */
    public static void runTaskIO(final BaseTaskActivity taskActivity, final TaskBlock taskBlock) {
        LifecycleCoroutineScopeImpl scope = ApiHolder.lifecycleScopeOf(taskActivity);

        CoroutineDispatcher dispatcher = Dispatchers.IO;
        final String tag = taskActivity.tag;
        // A null tag throws here, before any coroutine is launched.
        Intrinsics.checkNotNullExpressionValue(tag, "TAG");
        GlobalCoroutineExceptionHandler exceptionHandler = new GlobalCoroutineExceptionHandler(tag);
        // The exception handler is added to the context so failures are reported under this
        // activity's tag.
        CoroutineContext context = CoroutineContext.DefaultImpls.plus(dispatcher, exceptionHandler);

        ApiHolder.launchInScope(scope, context, new BaseTaskActivity$runTaskIO$1(0L, taskBlock, null));
    }

    /**
     * True if any subscription exists for the event class or for any type returned by
     * lookupAllEventTypes for it.
     */
    public static final <T> boolean hasSubscribers(Class<T> eventClass) {
        List<Class<?>> types = EventBus.lookupAllEventTypes(eventClass);
        int size = types.size();

        boolean hasSubscribers = false;
        for (int i = 0; i < size; i++) {
            Class<?> type = types.get(i);
            EventBus eventBus = EventBus.getDefault();
            CopyOnWriteArrayList<?> subscriptions;
            // The subscription map is read while holding the bus lock.
            synchronized (eventBus) {
                subscriptions = eventBus.subscriptionsByEventType.get(type);
            }
            // Stops at the first type that has a non-empty subscription list.
            if (subscriptions != null && !subscriptions.isEmpty()) {
                hasSubscribers = true;
                break;
            }
        }
        return hasSubscribers;
    }

    /**
     * Like runTaskIO, but the context holds only the exception handler, with no dispatcher added.
     */
    public static void runTaskMain(final BaseTaskActivity taskActivity, final TaskBlock taskBlock) {
        LifecycleCoroutineScopeImpl scope = ApiHolder.lifecycleScopeOf(taskActivity);
        final String tag = taskActivity.tag;
        Intrinsics.checkNotNullExpressionValue(tag, "TAG");
        ApiHolder.launchInScope(scope, new GlobalCoroutineExceptionHandler(tag), new BaseTaskActivity$runTaskMain$1(taskBlock, 0L, null));
    }

    /**
     * Static form of the 3072-character slicing; the tail slice is always taken.
     */
    public static void logLong(final String log) {
        int length = log.length();
        int remaining = 0;
        for (int i = 3072; i < length; i += 3072) {
            String chunk = log.substring(remaining, i);
            remaining = i;
        }
        String last = log.substring(remaining, length);
    }

    public static void logFormatted(String format, Object... args) {
        String fmt = AppUtils.format(format, args);
        logLong(fmt);
    }

    public static void postEvent(final Object event) {
        final EventBus eventBus = EventBus.getDefault();
        eventBus.post(event);
    }

    /**
     * A delay of zero or less posts at once instead of scheduling a delayed post.
     */
    public static void postDelayed(long delayMs, Runnable task) {
        Intrinsics.checkNotNullParameter(task, "task");
        Handler handler = mainHandler;
        if (delayMs > 0) {
            handler.postDelayed(task, delayMs);
        } else {
            handler.post(task);
        }
    }

    public static void post(Runnable task) {
        Intrinsics.checkNotNullParameter(task, "task");
        postDelayed(0L, task);
    }
}
