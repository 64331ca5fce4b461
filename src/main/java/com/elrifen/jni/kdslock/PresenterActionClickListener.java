/*
 * Passes a click straight to the LockKeysActivity presenter's changeKeyOwner; the clicked view is
 * not used.
 */
package com.elrifen.jni.kdslock;

import android.view.View;

public final class PresenterActionClickListener implements View.OnClickListener {
    public final LockKeysActivity presenter;

    public PresenterActionClickListener(LockKeysActivity presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onClick(View v) {
        presenter.changeKeyOwner();
    }
}
