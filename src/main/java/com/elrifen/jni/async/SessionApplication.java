/*
 * Application base class that keeps created activities in a static stack of weak references,
 * counts started activities to post sticky foreground and background events, and runs the sign-out
 * flows. onCreate registers the instance as its own lifecycle callbacks, which is what fills
 * activityStack and drives the counter. The sign-out path chains: scheduleSignOut queues a
 * SignOutCallback, which calls requestSignOut to post the server sign-out, whose LogoutCallback
 * then calls logout to clear local state and open a sign-in screen. The static finish and lookup
 * helpers walk the same stack and drop entries whose activity has been collected.
 */
package com.elrifen.jni.async;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.elrifen.home.R;
import com.elrifen.home.business.smartlock.LockController;
import com.elrifen.home.model.LocalInfo;
import com.elrifen.home.model.RequestJsonObject;
import com.elrifen.home.ui.add.AddDeviceActivity;
import com.elrifen.home.ui.auth.SignInActivity;
import com.elrifen.home.ui.auth.WelcomeSignInActivity;
import com.elrifen.home.ui.homepage.MainActivity;
import com.elrifen.jni.account.AccountManager;
import com.elrifen.jni.cloudapi.ApiClient;
import com.elrifen.jni.config.ConfigStore;
import com.elrifen.jni.data.DeviceManagerFacade;
import org.greenrobot.eventbus.EventBus;
import com.elrifen.jni.events.BackgroundEvent;
import com.elrifen.jni.events.ForegroundEvent;
import com.elrifen.jni.events.ResetEvent;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.tasks.TaskExecutor;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.library.model.SigninAccountInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Locale;
import java.util.Stack;

public abstract class SessionApplication extends MainThreadBase implements Application.ActivityLifecycleCallbacks {
    /**
     * Set in onCreate; null before the application is created.
     */
    public static SessionApplication instance;
    /**
     * Activities between onActivityStarted and onActivityStopped; going from 0 to 1 and back to 0
     * marks foreground and background.
     */
    public int startedActivityCount;
    /**
     * Created on the first onActivityCreated, so the static helpers treat null as nothing tracked;
     * cleared weak references are pruned as the stack is walked.
     */
    public static Stack<WeakReference<Activity>> activityStack = null;
    public BluetoothAdapter bluetoothAdapter;
    public LocalInfo localInfo = null;

    /**
     * Hard sign-out used after account deletion: drops the lock connection and all device data,
     * deletes the stored sign-in record rather than marking it logged out, and opens the sign-in
     * screen with no extras.
     */
    public static void signOut(SessionApplication sessionApplication, ParamRunnable paramRunnable) {
        LockController.getInstance().disconnect();
        DeviceManagerFacade.getInstance().clearAll();
        AccountManager.getInstance();
        SigninAccountInfo singinInfo = AccountManager.getSigninInfo();
        if (singinInfo != null) {
            AccountManager.getAccountDao().delete(singinInfo);
        }
        Intent intent = new Intent(sessionApplication, SignInActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sessionApplication.startActivity(intent);
        // The runnable's argument supplies the Activity whose UI thread runs it; with a null
        // runnable or argument nothing runs.
        if (paramRunnable != null) {
            Activity activity = (Activity) paramRunnable.argument;
            if (activity != null) {
                activity.runOnUiThread(paramRunnable);
            }
        }
    }

    /**
     * Posts the server sign-out with the device name and id, the OS name and the refresh token;
     * LogoutCallback calls logout on success and failure alike, so local sign-out follows any
     * reply.
     */
    public static void requestSignOut(SessionApplication sessionApplication, String userName, String message, ParamRunnable<Activity> paramRunnable) {
        sessionApplication.getClass();
        ApiClient apiClient = ApiHolder.apiClient;
        LogoutCallback logoutCallback = new LogoutCallback(sessionApplication, userName, message, paramRunnable);
        apiClient.getClass();
        RequestJsonObject requestJsonObjectAdd = new RequestJsonObject().add("agentName", apiClient.localInfo.deviceName)
                .add("agentToken", apiClient.localInfo.deviceId).add("osName", "android");
        AccountManager.getInstance();
        apiClient.postAsync("/v1/signout", requestJsonObjectAdd.add("refreshToken", AccountManager.getRefreshToken()),
                logoutCallback);
    }

    public static void enterMainScreen(Context context) {
        // Posts a sticky reset for the main screen about to start, then drops any sticky
        // ForegroundEvent so later subscribers do not get a stale one.
        EventBus.getDefault().postSticky(new ResetEvent());
        ForegroundEvent foregroundEvent = (ForegroundEvent) EventBus.getDefault().getStickyEvent(ForegroundEvent.class);
        if (foregroundEvent != null) {
            EventBus.getDefault().removeStickyEvent(foregroundEvent);
        }
        // Stores the current account's pattern config, or the default JSON when the account has
        // none, before the main screen starts.
        ConfigStore configStore = ConfigStore.getInstance();
        String accountId = AccountManager.getAccountId();
        ConfigStore.PatternConfig configEntry = configStore.getConfig(accountId);
        String json;
        if (configEntry == null) {
            json = configStore.getDefaultJson();
        } else {
            configEntry.activeState = 5;
            SystemClock.elapsedRealtime();
            json = configStore.gson.toJson(configEntry);
        }
        AccountManager.saveConfig(json);
        // Unlike the sign-out paths this adds no FLAG_ACTIVITY_NEW_TASK, so context needs to be an
        // Activity.
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * Finishes every activity still alive, empties the stack, then ends the process with
     * System.exit(0); a null stack goes straight to the exit.
     */
    public static void exitApp() {
        Stack<WeakReference<Activity>> stack = activityStack;
        if (stack != null) {
            for (WeakReference<Activity> weakReference : stack) {
                Activity activity = weakReference.get();
                if (activity != null) {
                    activity.finish();
                }
            }
            activityStack.clear();
        }
        System.exit(0);
    }

    /**
     * Removes and finishes activities whose class is exactly AddDeviceActivity, since equals on
     * Class objects skips subclasses; removal goes through the iterator so walking the Stack does
     * not throw ConcurrentModificationException.
     */
    public static void finishAddDeviceActivities() {
        Stack<WeakReference<Activity>> stack = activityStack;
        if (stack != null && !stack.isEmpty()) {
            Iterator<WeakReference<Activity>> it = activityStack.iterator();
            while (it.hasNext()) {
                WeakReference<Activity> next = it.next();
                Activity activity = next.get();
                if (activity == null) {
                    it.remove();
                } else if (activity.getClass().equals(AddDeviceActivity.class)) {
                    it.remove();
                    activity.finish();
                }
            }
        }
    }

    /**
     * Finishes every tracked activity except the given instance, compared by identity; a null
     * activity or empty stack does nothing. Example: with A, B, C tracked and B passed, A and C
     * are removed and finished, leaving B.
     */
    public static void finishOtherActivities(Activity activity) {
        Stack<WeakReference<Activity>> stack = activityStack;
        if (stack != null && !stack.isEmpty() && activity != null) {
            Iterator<WeakReference<Activity>> it = activityStack.iterator();
            while (it.hasNext()) {
                WeakReference<Activity> next = it.next();
                Activity tracked = next.get();
                if (tracked == null) {
                    it.remove();
                } else if (tracked != activity) {
                    it.remove();
                    tracked.finish();
                }
            }
        }
    }

    /**
     * Same walk as finishOtherActivities but keeps every activity whose exact class equals cls, so
     * several instances of that class survive.
     */
    public static void finishActivitiesExcept(Class<?> cls) {
        Stack<WeakReference<Activity>> stack = activityStack;
        if (stack != null && !stack.isEmpty()) {
            Iterator<WeakReference<Activity>> it = activityStack.iterator();
            while (it.hasNext()) {
                WeakReference<Activity> next = it.next();
                Activity activity = next.get();
                if (activity == null) {
                    it.remove();
                } else if (!activity.getClass().equals(cls)) {
                    it.remove();
                    activity.finish();
                }
            }
        }
    }

    /**
     * First prunes collected entries, then reports whether any remaining activity's exact class
     * equals cls; a null or empty stack gives false.
     */
    public static boolean isActivityOpen(Class<?> cls) {
        Stack<WeakReference<Activity>> stack = activityStack;
        if (stack != null) {
            Iterator<WeakReference<Activity>> it = stack.iterator();
            while (it.hasNext()) {
                WeakReference<Activity> next = it.next();
                Activity activity = next.get();
                if (activity == null) {
                    it.remove();
                }
            }
        }
        Stack<WeakReference<Activity>> stack2 = activityStack;
        if (stack2 != null && !stack2.isEmpty()) {
            Iterator<WeakReference<Activity>> it2 = activityStack.iterator();
            while (it2.hasNext()) {
                if (it2.next().get().getClass().equals(cls)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Opens the welcome sign-in screen with the stored user name when one exists, else the plain
     * sign-in screen.
     */
    public static void openSignIn(Context context) {
        AccountManager.getInstance();
        String userName = AccountManager.getUserName();
        if (TextUtils.isEmpty(userName)) {
            Intent intent = new Intent(context, SignInActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, WelcomeSignInActivity.class);
            intent.putExtra("UserName", userName);
            context.startActivity(intent);
        }
    }

    /**
     * Soft sign-out: after dropping the lock connection and device data, marks the stored sign-in
     * record logged out and updates it instead of deleting it.
     */
    public final void logout(String userName, String message, ParamRunnable<Activity> paramRunnable) {
        LockController.getInstance().disconnect();
        DeviceManagerFacade.getInstance().clearAll();
        AccountManager.getInstance();
        SigninAccountInfo singinInfo = AccountManager.getSigninInfo();
        if (singinInfo != null) {
            singinInfo.logout();
            AccountManager.getAccountDao().update(singinInfo);
        }
        Intent intent;
        // An empty or null userName, which SignOutCallback always passes, opens the welcome screen
        // with the stored user name; a given name opens the sign-in screen with that name. Both
        // carry message.
        if (TextUtils.isEmpty(userName)) {
            intent = new Intent(this, WelcomeSignInActivity.class);
            AccountManager.getInstance();
            intent.putExtra("UserName", AccountManager.getUserName());
            intent.putExtra("Message", message);
        } else {
            intent = new Intent(this, SignInActivity.class);
            intent.putExtra("UserName", userName);
            intent.putExtra("Message", message);
        }
        // Needed because this starts an activity from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Same follow-up as signOut: runs on the argument Activity's UI thread, skipped when the
        // runnable or its argument is null.
        if (paramRunnable != null) {
            Activity activity = paramRunnable.argument;
            if (activity != null) {
                activity.runOnUiThread(paramRunnable);
            }
        }
    }

    /**
     * Queues a SignOutCallback on the shared TaskExecutor; either of its outcomes leads to
     * requestSignOut with a null user name.
     */
    public final void scheduleSignOut(String message, ParamRunnable<Activity> paramRunnable) {
        TaskExecutor.getInstance().execute(new SignOutCallback(this, message, paramRunnable));
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        // Each new activity goes on top of the stack, which is created here on first use.
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        activityStack.add(new WeakReference<>(activity));
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityDestroyed(Activity activity) {
        // Removes this activity and any collected entries from the stack, then calls finish on it.
        if (activity != null) {
            Iterator<WeakReference<Activity>> it = activityStack.iterator();
            while (it.hasNext()) {
                Activity tracked = it.next().get();
                if (tracked == null || tracked == activity) {
                    it.remove();
                }
            }
            activity.finish();
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityPaused(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityResumed(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStarted(Activity activity) {
        // Example: A starts (0 to 1, ForegroundEvent), B starts (2), A stops (1), B stops (0,
        // BackgroundEvent).
        this.startedActivityCount++;
        if (this.startedActivityCount == 1) {
            EventBus.getDefault().postSticky(new ForegroundEvent());
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStopped(Activity activity) {
        this.startedActivityCount--;
        if (this.startedActivityCount == 0) {
            // Sticky, so a subscriber that registers later still gets the latest foreground or
            // background state.
            EventBus.getDefault().postSticky(new BackgroundEvent());
        }
    }

    @Override // android.app.Application
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Locale locale = getResources().getConfiguration().locale;
        Locale newLocale = configuration.locale;
        // Compares locales by reference, so an equal Locale held in a different object is still
        // copied into localInfo, which is skipped while null.
        if (locale != newLocale) {
            LocalInfo localInfo = this.localInfo;
            if (localInfo != null) {
                localInfo.locale = newLocale;
            }
        }
    }

    @Override // android.app.Application
    public final void onCreate() {
        super.onCreate();
        instance = this;
        // An existing ApiHolder.context is kept; only a missing one is filled with the application
        // context.
        if (ApiHolder.context == null) {
            ApiHolder.context = getApplicationContext();
        }
        ApiHolder.vendor = AppUtils.getString(R.string.app_vendor);
        // Without this registration none of the lifecycle callbacks here run, activityStack stays
        // null and no foreground or background event is posted.
        registerActivityLifecycleCallbacks(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }
}
