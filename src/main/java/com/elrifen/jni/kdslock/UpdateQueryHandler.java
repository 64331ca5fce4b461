/*
 * Acts on the server's answer to a lock firmware update query. If the server's latest version is
 * newer than the lock's software version, it runs the activity's OAD task with the lock's did and
 * opens an update progress dialog with the firmware URL, MD5 and memo URL. Otherwise it logs that
 * no newer version was found, disconnects the lock manager and shows a missing-version notice. A
 * failed query shows the error message and still runs the OAD task.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.R;
import com.elrifen.home.business.logger.Logger;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.UpdateQueryResultBean;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.dialog.NotifyDialog;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SnackbarUtils;

public final class UpdateQueryHandler extends ResponseHandler<UpdateQueryResultBean> {
    public final BaseLockActivity activity;

    public final KdsLock lock;

    public UpdateQueryHandler(BaseLockActivity activity, KdsLock lock) {
        this.activity = activity;
        this.lock = lock;
    }

    @Override
    public final void onSucc(UpdateQueryResultBean response) {
        UpdateQueryResultBean resultBean = (UpdateQueryResultBean) response;

        // Versions are compared part by part, numerically where both parts are digits.
        if (AppUtils.compareVersions(resultBean.getLastVersion(), lock.getExt().getSoftwareVer()) > 0) {
            // The OAD task gets the did through its argument field before it is posted to the UI
            // thread.
            activity.oadTask.argument = lock.getDid();
            activity.runOnUiThread(activity.oadTask);
            activity.loadingHelper.dismiss();

            new UpdateProgressDialog(activity,
                    activity,
                    lock.getDid(),
                    resultBean.getFwURL(),
                    resultBean.getMd5(),
                    resultBean.getMemoURL(),
                    9).show();
            return;
        }

        Logger.addLog(activity.tag,
                "Lock should update, but can't find any new version to recovery!",
                lock.getDeviceID(),
                lock.getType().toString(),
                lock.getModel());

        activity.loadingHelper.dismiss();
        // In this path the connection is dropped before the notice is shown, and the OAD task is
        // not run.
        activity.lockManager.disconnect();
        new NotifyDialog(activity,
                AppUtils.getString(R.string.ble_upgrade_error_missing_version))
                .show();
    }

    @Override
    public final void onFail(HttpFailure error) {
        HttpFailure httpFailure = (HttpFailure) error;

        activity.loadingHelper.dismiss();
        SnackbarUtils.showMessage(activity.contentView,
                httpFailure.message,
                -1);

        // A failed query still runs the OAD task, with the same did handoff as the success path.
        activity.oadTask.argument = lock.getDid();
        activity.runOnUiThread(activity.oadTask);
    }
}
