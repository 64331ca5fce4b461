/*
 * Drives a gateway firmware upgrade as a step sequence run by the TaskProcessor base, and keeps
 * the progress bar in its dialog moving. Step 1 posts an upgrade-confirm request, and its callback
 * reports success or error. A success with code 1 or 2 calls nextStep. Step 2 waits one minute
 * before advancing, and step 3 schedules a delayed runnable after ten seconds. A success with code
 * 3 ends the run. Both the error path and the completion path clear posted tasks, then tell the
 * dialog's listener and dismiss the dialog.
 */
package com.elrifen.jni.gatewaysettings;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.model.Gateway;
import com.elrifen.jni.async.ParamRunnable2;
import com.elrifen.jni.async.TaskProcessor;
import com.elrifen.jni.dialog.UpdateDialog;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.helpers.TargetRunnable;
import com.elrifen.jni.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class GatewayUpgradeTask extends TaskProcessor {
    /**
     * Starting value for progress. The dialog resets progress to this value before it starts the
     * ticker.
     */
    public static final int DEFAULT_PROGRESS = 0;
    public final Gateway gateway;
    /**
     * Must be a GatewayUpgradeDialog, because the error, ticker and success paths all cast it to
     * that type.
     */
    public final MarkerInterface listener;
    /**
     * Shared state: the ticker advances it, and the dialog resets it before each run.
     */
    public int progress = DEFAULT_PROGRESS;

    public GatewayUpgradeTask(Gateway gateway, MarkerInterface listener) {
        this.gateway = gateway;
        this.listener = listener;
    }

    @Override
    public void onError(final int code, final Object... args) {
        BaseTaskObject.removePostTasks();
        BaseTaskObject.postTask(() -> {
            if (listener != null) {
                // Expects a String reason as the first argument. A call with no arguments would
                // fail here.
                String reason = (String) args[0];
                GatewayUpgradeDialog dialog = (GatewayUpgradeDialog) listener;
                trace("# Update gateway %s failed!(%s)", gateway.getDeviceID(), reason);
                UpdateDialog.Listener<Gateway> dialogListener = dialog.listener;
                if (dialogListener != null) {
                    // The listener receives the failure reason before the dialog is dismissed.
                    dialogListener.onNotify(gateway, reason);
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onSuccess(int code) {
        // Codes 1 and 2 move the sequence on, code 3 ends it, and any other code is ignored.
        switch (code) {
            case 1:
            case 2:
                nextStep();
                break;
            case 3:
                // Posted work is cleared before the completion runnable is posted, so that
                // runnable is queued after the clear.
                BaseTaskObject.removePostTasks();
                BaseTaskObject.postTask(new UpgradeSuccessRunnable(this));
                break;
            default:
                break;
        }
    }

    @Override
    public void onStep(int step) {
        switch (step) {
            case 1: {
                // Ask the cloud to start the upgrade
                String deviceID = gateway.getDeviceID();
                // Requires a known new version, because the version sent comes from getNewVersion.
                String version = gateway.getNewVersion().getVersion();
                UpgradeConfirmCallback callback = new UpgradeConfirmCallback(this);
                JSONObject body = new JSONObject();
                try {
                    body.put("deviceId", deviceID);
                    body.put("version", version);
                } catch (JSONException e) {
                    // the body is then sent incomplete
                }
                // UpgradeConfirmCallback turns the server's answer into postSuccess or postError.
                ApiHolder.gatewayServerConfig.post("/v1/upgrade-confirm", body, callback);
                break;
            }
            case 2:
                // Wait one minute
                BaseTaskObject.postTask(60000L, this::nextStep);
                break;
            case 3:
                // Wait ten seconds
                BaseTaskObject.postTask(10000L, new TargetRunnable(this, 13));
                break;
            default:
                break;
        }
    }

    /**
     * Posted by the dialog with a five-minute delay. When it fires, it clears posted tasks,
     * reports a timeout error and shuts the processor down.
     */
    public final ParamRunnable2<Void> timeoutTask = new ParamRunnable2<Void>() {
        @Override
        public void execute(Void[] args) {
            warn("Task processor interrupt!");
            BaseTaskObject.removePostTasks();
            postError(AppUtils.getString(R.string.gateway_upgrade_error_timeout));
            shutdown();
        }
    };

    /**
     * Ticker that adds 1 every three seconds while progress stays below 100. Starting from 0, it
     * shows 1 at once, then 2 three seconds later, and so on. It shows 99 at about 294 seconds,
     * and on the next run progress reaches 100 and it stops rescheduling.
     */
    public final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            progress++;
            if (progress < 100) {
                if (listener != null) {
                    GatewayUpgradeDialog dialog = (GatewayUpgradeDialog) listener;
                    // Clamp to 0..100
                    int percent = progress;
                    if (percent < 0) {
                        percent = 0;
                    }
                    if (percent > 100) {
                        percent = 100;
                    }
                    dialog.progressBar.setProgress(percent);
                    // The progress template string is filled with the percent value.
                    dialog.progressText.setText(AppUtils.getString(R.string.ble_update_progress_tmpl, percent));
                }
                // Reschedules itself, and only stops once progress reaches 100.
                BaseTaskObject.postTask(3000L, this);
            }
        }
    };
}
