/*
 * Result callback that moves the binding UI to its next step when the request succeeds.
 */
package com.elrifen.jni.binding2;

import androidx.annotation.Nullable;

import com.elrifen.jni.async.ResultCallback;

public final class BindRequestCallback implements ResultCallback<Void, Void> {
    public final PreparePowerOnFragment fragment;

    public BindRequestCallback(PreparePowerOnFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSucc(@Nullable Void arg0) {
        fragment.ui.nextStep();
    }

    @Override
    public final void onFail(@Nullable Void arg0) {}
}
