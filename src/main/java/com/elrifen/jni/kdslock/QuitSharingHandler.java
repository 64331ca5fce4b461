/*
 * Continues the quit-sharing flow for a lock. When the request succeeds, it reads the shared key
 * from the lock's extension data and asks the device share API to delete that share by its kid,
 * did and pid. A follow-up callback that holds this handler receives the result. When the request
 * fails, it hides loading and shows the failure message.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.model.QuitSharingResponse;
import com.elrifen.home.model.SharedKey;
import com.elrifen.home.ui.kdslock.KdsLockBasicSettingsActivity;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.util.SnackbarUtils;

public final class QuitSharingHandler extends ResponseHandler<QuitSharingResponse> {

    public final KdsLockBasicSettingsActivity activity;

    public QuitSharingHandler(KdsLockBasicSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSucc(QuitSharingResponse rep) {
        final QuitSharingResponse response = (QuitSharingResponse) rep;
        // The shared key comes from the lock, not from the response, so it must be non-null on the
        // lock's extension data when this runs.
        final SharedKey sharedKey = activity.lock.getExt().getSharedKey();
        ApiHolder.deviceShareApi.deleteShare(
                sharedKey.getKid(),
                sharedKey.getDid(),
                sharedKey.getPid(),
                new FetchedSettingsCallback(this));
    }

    @Override
    public final void onFail(HttpFailure fail) {
        String message = ((HttpFailure) fail).message;

        // On success loading stays visible for the delete call; on failure it is dismissed before
        // the message is shown.
        activity.loading.dismiss();
        SnackbarUtils.showMessage(activity.contentView, message, -1);
    }
}
