/*
 * Click handler for the power-on screen's confirm button. It shows the fragment's waiting dialog,
 * then posts an asynchronous request to /v1/req-bind with no body.
 */
package com.elrifen.jni.binding2;

import android.view.View;

import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.binding.BindTokenCallback;

public final class BindRequestClickListener implements View.OnClickListener {
    public final PreparePowerOnFragment fragment;

    public BindRequestClickListener(PreparePowerOnFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        PreparePowerOnFragment fragment = this.fragment;
        BindRequestCallback callback = new BindRequestCallback(fragment);
        fragment.waitingDialog.showDialog();
        // BindTokenCallback gets the response along with the fragment and a BindRequestCallback,
        // which moves to the next step on success.
        ApiHolder.accountApi.postAsync("/v1/req-bind", null, new BindTokenCallback(fragment, callback));
    }
}
