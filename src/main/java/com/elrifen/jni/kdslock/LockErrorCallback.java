/*
 * Shows the outcome of a lock operation started from the lock fragment. Failure code 2006 posts a
 * DevicesChangedEvent and goes back, other failures show the server message in a dialog, and
 * success shows a permission-denied notice.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.R;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.dialog.NotifyDialog;
import org.greenrobot.eventbus.EventBus;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.event.DevicesChangedEvent;

public final class LockErrorCallback extends BaseKdsLockFragment.OperationCallback {
    public final KdsLockFragment fragment;

    public LockErrorCallback(KdsLockFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(HttpFailure failure) {
        // For code 2006 no dialog is shown: the event is posted with true and the activity handles
        // a back press.
        if (failure.code == 2006) {
            EventBus.getDefault().post(new DevicesChangedEvent(true));
            fragment.getActivity().onBackPressed();
        } else {
            new NotifyDialog(fragment.getActivity(), failure.message).show();
        }
    }

    /**
     * The access request succeeded but the shared key may not operate the lock.
     */
    @Override
    public void onSuccess() {
        new NotifyDialog(fragment.getActivity(), AppUtils.getString(R.string.shared_key_permission_denied)).show();
    }
}
