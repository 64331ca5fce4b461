/*
 * Starts pairing: it shows the waiting dialog and posts to /v1/req-bind. BindTokenCallback handles
 * the response, with PreparePairingCallback supplied to continue the flow.
 */
package com.elrifen.jni.binding2;

import android.view.View;

import com.elrifen.jni.binding.BindTokenCallback;
import com.elrifen.jni.helpers.ApiHolder;

public class RequestBindClickListener implements View.OnClickListener {

    public final PreparePairingFragment fragment;

    public RequestBindClickListener(PreparePairingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PreparePairingCallback pairingCallback = new PreparePairingCallback(fragment);
        fragment.waitingDialog.showDialog();
        // The request is sent with a null body.
        ApiHolder.accountApi.postAsync("/v1/req-bind", null, new BindTokenCallback(fragment, pairingCallback));
    }
}
