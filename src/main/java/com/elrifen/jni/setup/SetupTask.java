/*
 * Carries out the four SetupTask steps of SetupActivity's sequence, chosen by stepId: 0 requests
 * runtime permissions, 1 posts a sticky DevicesChangedEvent, 2 handles a pending incoming shared
 * key, and any other id checks for an app update. Steps that finish on the spot call
 * activity.nextStep themselves; the others leave that to the permission checker's callback or to
 * SharedKeyCallback and UpdateCheckCallback. In onCreate these run at sequence indexes 1, 3, 5 and
 * 7.
 */
package com.elrifen.jni.setup;

import android.os.Build;
import android.text.TextUtils;

import com.elrifen.jni.async.ScheduledTask;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.jni.cloudapi.ApiClient;
import com.elrifen.jni.data.AutoUnlockManager;
import com.elrifen.jni.dialog.SharedKeyDialog;
import com.elrifen.jni.event.DevicesChangedEvent;
import org.greenrobot.eventbus.EventBus;
import com.elrifen.jni.helpers.ApiHolder;
import kotlin.jvm.internal.Intrinsics;
import com.elrifen.jni.state.AgreementSettings;
import com.elrifen.jni.util.PermissionChecker;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class SetupTask implements ScheduledTask {
    /**
     * Selects the branch in run; onCreate passes 0 to 3, and 3 falls to the default branch.
     */
    public final int stepId;
    public final SetupActivity activity;

    public SetupTask(SetupActivity activity, int stepId) {
        this.stepId = stepId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        SetupActivity activity = this.activity;
        switch (stepId) {
            case 0: {
                activity.printLongChunked("############# check app permissions #############");
                // Example: on API 32 with no auto-unlock configs the list is fine location,
                // Bluetooth scan and Bluetooth connect; on API 33 and up four more permissions
                // follow fine location, and below 31 only fine location remains.
                ArrayList arrayList = new ArrayList();
                arrayList.add("android.permission.ACCESS_FINE_LOCATION");
                // Extra location permissions are asked for only when at least one auto-unlock
                // config exists.
                if (AutoUnlockManager.getInstance().getConfigCount() > 0) {
                    arrayList.addAll(Arrays.asList(activity.getLocationPermissions()));
                }
                if (Build.VERSION.SDK_INT < 33) {
                    if (Build.VERSION.SDK_INT >= 31) {
                        arrayList.add("android.permission.BLUETOOTH_SCAN");
                        arrayList.add("android.permission.BLUETOOTH_CONNECT");
                    }
                } else {
                    arrayList.add("android.permission.POST_NOTIFICATIONS");
                    arrayList.add("android.permission.BLUETOOTH_SCAN");
                    arrayList.add("android.permission.BLUETOOTH_CONNECT");
                    arrayList.add("android.permission.NEARBY_WIFI_DEVICES");
                }
                PermissionChecker permissionChecker = activity.permissionChecker;
                if (permissionChecker != null) {
                    // This branch does not advance itself; the checker reports to stepRunner,
                    // which calls nextStep.
                    permissionChecker.checkPermissions(true, (String[]) arrayList.toArray(new String[0]));
                } else {
                    // Reached only if the activity's onCreate has not created the checker; throws
                    // instead of continuing.
                    Intrinsics.throwUninitializedPropertyAccessException("checker");
                    throw null;
                }
                return;
            }
            case 1: {
                activity.printLongChunked("############# start to refresh devices list #############");
                // Sticky, so the device list gets it even when its tab registers later.
                EventBus eventBus = EventBus.getDefault();
                eventBus.postSticky(new DevicesChangedEvent(true));
                activity.nextStep();
                return;
            }
            case 2: {
                activity.printLongChunked("############# check incoming shared devices #############");
                // With no pending shared key the sequence goes on to the Alexa and update checks.
                if (AgreementSettings.incomingShare == null) {
                    activity.printLongChunked("No incoming shared key");
                    activity.nextStep();
                    return;
                }

                // A dialog still open from an earlier pass is dismissed so only the newest share
                // is shown.
                boolean isDialogShowing = false;
                if (activity.sharedKeyDialog != null && activity.sharedKeyDialog.isShowing()) {
                    isDialogShowing = true;
                }
                if (isDialogShowing) {
                    activity.printLongChunked("Shared key accept dialog is showing, dismiss the old one!");
                    if (activity.sharedKeyDialog != null) {
                        activity.sharedKeyDialog.dismiss();
                    }
                }

                if (TextUtils.isEmpty(AgreementSettings.incomingShare.getKid()) || TextUtils.isEmpty(AgreementSettings.incomingShare.getdName())) {
                    // Key id or device name missing: resolve them from the server first
                    activity.loading.show();
                    ApiClient apiClient = ApiHolder.apiClient;
                    String key = AgreementSettings.incomingShare.getKey();
                    SharedKeyCallback callback = new SharedKeyCallback(activity);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("key", key);
                    } catch (JSONException e) {
                    }
                    // The step advances from SharedKeyCallback when this request returns, not
                    // here.
                    apiClient.request("/v1/share/alias", object, callback);
                } else {
                    // With both key id and device name present no request is needed, so the dialog
                    // is shown at once and the sequence moves on while it stays open.
                    SessionApplication.finishOtherActivities(activity);
                    activity.sharedKeyDialog = new SharedKeyDialog(activity);
                    activity.sharedKeyDialog.show();
                    activity.nextStep();
                }
                return;
            }
            default: {
                activity.printLongChunked("############# check APP update info #############");
                boolean isDialogShowing = false;
                // If an update dialog from an earlier check is still open, no new request is made
                // and the sequence just moves on.
                if (activity.updateDialog != null && activity.updateDialog.isShowing()) {
                    isDialogShowing = true;
                }
                if (isDialogShowing) {
                    activity.nextStep();
                } else {
                    // UpdateCheckCallback decides whether to advance or jump to the last step.
                    ApiHolder.firmwareApi.checkAppFirmware(new UpdateCheckCallback(activity));
                }
                return;
            }
        }
    }
}
