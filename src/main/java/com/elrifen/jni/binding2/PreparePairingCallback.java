/*
 * Result callback that moves the pairing UI to its next step when the request succeeds.
 */
package com.elrifen.jni.binding2;

import androidx.annotation.Nullable;

import com.elrifen.jni.async.ResultCallback;

public final class PreparePairingCallback implements ResultCallback<Void, Void> {
    public final PreparePairingFragment fragment;

    public PreparePairingCallback(PreparePairingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSucc(@Nullable Void arg0) {
        fragment.ui.nextStep();
    }

    /**
     * Failure is ignored here, so the screen stays on the current step.
     */
    @Override
    public final void onFail(@Nullable Void arg0) {}
}
