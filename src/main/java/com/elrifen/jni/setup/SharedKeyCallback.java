/*
 * Handles the server reply to the share alias lookup made by the shared-key SetupTask, then either
 * shows the shared key dialog and advances the sequence or reports the error and ends it.
 */
package com.elrifen.jni.setup;

import com.elrifen.home.model.SharedKey;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.jni.dialog.SharedKeyDialog;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import kotlin.jvm.internal.Intrinsics;
import com.elrifen.jni.state.AgreementSettings;
import com.elrifen.jni.util.SnackbarUtils;

public final class SharedKeyCallback extends ResponseHandler<SharedKey> {
    public final SetupActivity activity;

    public SharedKeyCallback(SetupActivity activity) {
        this.activity = activity;
    }

    @Override // com.elrifen.jni.callback3.ResponseHandler
    public final void onSucc(SharedKey keyInfo) {
        Intrinsics.checkNotNullParameter(keyInfo, "data");

        activity.loading.hide();

        // Fills in the missing key id and uses the returned alias as the device name;
        // incomingShare must still be non-null when the reply arrives.
        AgreementSettings.incomingShare.setKid(keyInfo.getKid());
        AgreementSettings.incomingShare.setdName(keyInfo.getAlias());

        SessionApplication.finishOtherActivities(activity);

        activity.sharedKeyDialog = new SharedKeyDialog(activity);
        activity.sharedKeyDialog.show();

        activity.nextStep();
    }

    @Override // com.elrifen.jni.callback3.ResponseHandler
    public final void onFail(HttpFailure failed) {
        Intrinsics.checkNotNullParameter(failed, "err");

        activity.loading.hide();
        SnackbarUtils.showMessage(activity.contentView, failed.message, 0);

        // The pending key is cleared on failure, so the next pass through step 2 goes straight on
        // instead of retrying.
        AgreementSettings.incomingShare = null;
        // From index 5 this jumps to index 8, skipping the update check at index 7.
        activity.finishSetup();
    }
}
