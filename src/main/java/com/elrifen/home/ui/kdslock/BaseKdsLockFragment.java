/*
 * Base for lock screens hosted by an activity that implements KdsLockView. onAttach rejects any
 * other host, and the KdsLockView task and lock methods are then forwarded to that host, so
 * fragments queue their work through the activity. The runTask helpers fix the flags passed to
 * enqueueTask for common cases. Lock events come in through the dispatch methods, which call no-op
 * hooks that subclasses override. One static scheduler, shared by every instance, reloads
 * LockRepository every two seconds once scheduleRefresh starts it, until shutdownScheduler stops
 * it.
 */
package com.elrifen.home.ui.kdslock;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrifen.home.base.BaseBluetoothFragment;
import com.elrifen.home.base.TaskCallback;
import com.elrifen.home.business.message.LockRepository;
import com.elrifen.home.business.smartlock.SmartLockManager;
import com.elrifen.home.core.net.CloudApi;
import com.elrifen.home.model.KdsLock;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class BaseKdsLockFragment extends BaseBluetoothFragment implements KdsLockView {
    /**
     * Set in onAttach; a call to enqueueTask, getLock or getID before attach finds it null.
     */
    private KdsLockView uiCallback;
    public LockRepository messageManager;
    public SmartLockManager smartLockManager;
    /**
     * Static, so only one reload loop runs across all fragments of this type.
     */
    private static ScheduledExecutorService scheduler = null;
    public View layout;

    /**
     * Stops the loop with shutdownNow, which interrupts a reload in progress; afterwards
     * scheduleRefresh can create a new scheduler. Any exception is swallowed.
     */
    protected static void shutdownScheduler() {
        try {
            if (scheduler != null && !scheduler.isShutdown()) {
                scheduler.shutdownNow();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends nothing when the event name is empty or params holds no entries.
     */
    protected static void reportEvent(String event, Map<String, Object> params) {
        if (TextUtils.isEmpty(event) || params.size() == 0) {
            return;
        }

        CloudApi.instance.send(event, params, null);
    }

    /**
     * Hooks called by the matching dispatch methods; subclasses override only the ones they need.
     */
    protected void onLockLoaded(KdsLock lock) {
    }

    protected void onLockAdded(KdsLock lock) {
    }

    protected void onLockUpdated(KdsLock lock) {
    }

    protected void onLockFailed(KdsLock lock) {
    }

    @Override
    public final void enqueueTask(String msg, int status, boolean needRefreshLock, Runnable foregroundTask, boolean onlyOnTaskFailure, Runnable backgroundTask, boolean ignoreFailure) {
        uiCallback.enqueueTask(msg, status, needRefreshLock, foregroundTask, onlyOnTaskFailure, backgroundTask, ignoreFailure);
    }

    @Override
    public final KdsLock getLock() {
        return uiCallback.getLock();
    }

    @Override
    public final String getID() {
        return uiCallback.getID();
    }

    /**
     * Every helper passes status 1 and differs only in its flags. runTask queues the runnable as
     * background work, and runTaskOnFailure passes it as a foreground task with onlyOnTaskFailure
     * set. runTaskIgnoringFailure sets ignoreFailure, and runTaskOnUiThread sets needRefreshLock.
     */
    protected final synchronized void runTask(String msg, Runnable task) {
        this.enqueueTask(msg, 1, false, null, false, task, false);
    }

    protected final synchronized void runTaskOnFailure(String msg, Runnable taskOnFailure) {
        this.enqueueTask(msg, 1, false, taskOnFailure, true, null, false);
    }

    protected final synchronized void runTaskIgnoringFailure(String msg, Runnable task) {
        this.enqueueTask(msg, 1, false, null, false, task, true);
    }

    protected final synchronized void runTaskOnUiThread(String msg, Runnable task) {
        this.enqueueTask(msg, 1, true, null, false, task, false);
    }

    private TaskCallback<Void> scheduledTask = new TaskCallback<Void>() {
        @Override
        public final void execute(Object[] params) {
            LockRepository.getInstance().reload();
        }
    };

    /**
     * Does nothing while a scheduler is running, so repeated calls do not stack loops. The first
     * reload runs after delay ms, and each later one runs 2000 ms after the previous one finishes.
     * For example, delay 500 gives a reload at about 0.5 s, then one 2 s after each completion.
     */
    public final void scheduleRefresh(int delay) {
        try {
            if (scheduler != null && !scheduler.isShutdown()) {
                return;
            }

            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleWithFixedDelay(scheduledTask, delay, 2000L, TimeUnit.MILLISECONDS);
        } catch (Exception ignored) {
        }
    }

    public final void dispatchLoaded(KdsLock lock) {
        this.onLockLoaded(lock);
    }

    public final void dispatchAdded(KdsLock lock) {
        this.onLockAdded(lock);
    }

    public final void dispatchUpdated(KdsLock lock) {
        this.onLockUpdated(lock);
    }

    public final void dispatchFailed(KdsLock lock) {
        this.onLockFailed(lock);
    }

    @Nullable
    @Override
    public View onCreateView (@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = super.onCreateView(inflater, container, savedInstanceState);
        return layout;
    }

    /**
     * The host check runs before super.onAttach, so an unsuitable host fails before the base class
     * attaches.
     */
    @Override
    public void onAttach(Context context) {
        if (!(context instanceof KdsLockView)) {
            throw new ClassCastException(context.toString() + " must implement IBaseKdsLockUI");
        }

        uiCallback = (KdsLockView) context;
        smartLockManager = SmartLockManager.getInstance();
        messageManager = LockRepository.getInstance();

        super.onAttach(context);
    }
}
