/*
 * Handles the app update query: when the server reports a version newer than the stored one it
 * shows an update dialog and advances the setup sequence, otherwise, or on failure, it jumps to
 * the last step.
 */
package com.elrifen.jni.setup;

import com.elrifen.home.model.UpdateQueryResultBean;
import com.elrifen.jni.dialog.AppUpdateDialog;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import kotlin.jvm.internal.Intrinsics;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SharedPrefs;

public final class UpdateCheckCallback extends ResponseHandler<UpdateQueryResultBean> {
    public final SetupActivity activity;

    public UpdateCheckCallback(SetupActivity activity) {
        this.activity = activity;
    }

    @Override // com.elrifen.jni.callback3.ResponseHandler
    public final void onSucc(UpdateQueryResultBean update) {
        Intrinsics.checkNotNullParameter(update, "data");

        String latestVersion = update.getLastVersion();
        String localVersion = (String) SharedPrefs.get("", "new-version");
        Intrinsics.checkNotNullExpressionValue(localVersion, "localNewVersion");

        // Versions are compared part by part, numerically where both parts are digits.
        if (AppUtils.compareVersions(latestVersion, localVersion) > 0) {
            trace("We have an new APP version \"%s\"", latestVersion);
            // Priority 9 is logged as a forced upgrade and not saved, so it is offered again on
            // each check; other versions are saved as new-version, so a later check only prompts
            // for a version above it.
            if (update.getPriority() == 9) {
                warn("Force to do upgrade!!");
            } else {
                SharedPrefs.put("new-version", latestVersion);
            }

            activity.loading.hide();
            activity.updateDialog = new AppUpdateDialog(activity, update.getMemoURL(), update.getPriority());
            activity.updateDialog.show();

            // From index 7 both nextStep and finishSetup reach index 8, the last step.
            activity.nextStep();
        } else {
            trace("No need to update APP");
            activity.finishSetup();
        }
    }

    @Override // com.elrifen.jni.callback3.ResponseHandler
    public final void onFail(HttpFailure failed) {
        Intrinsics.checkNotNullParameter(failed, "err");
        activity.finishSetup();
    }
}
