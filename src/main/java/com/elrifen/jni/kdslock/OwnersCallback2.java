/*
 * Handles the key-ownership request for the key-choice fragment. On success it refills the
 * fragment's owners list in place and points the adapter at the fragment's choices. On failure it
 * shows the message and gives the adapter a new empty list, so no choices are listed.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.model.KeyOwnership;
import com.elrifen.home.ui.kdslock.KdsLockKeyChoiceAdapter;
import com.elrifen.home.ui.kdslock.KdsLockKeyChoiceFragment;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.util.SnackbarUtils;

import java.util.ArrayList;

public final class OwnersCallback2 extends ResponseHandler<KeyOwnership> {
    public final KdsLockKeyChoiceFragment fragment;

    public OwnersCallback2(KdsLockKeyChoiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFail(HttpFailure failure) {
        SnackbarUtils.showMessage(fragment.rootView, failure.message, -1);
        fragment.adapter.choices = new ArrayList<>();
        fragment.adapter.notifyDataSetChanged();
    }

    @Override
    public void onSucc(KeyOwnership keyOwnership) {
        fragment.ownership.getOwners().clear();
        fragment.ownership.getOwners().addAll(keyOwnership.getOwners());
        KdsLockKeyChoiceAdapter adapter = fragment.adapter;
        adapter.choices = fragment.choices;
        adapter.notifyDataSetChanged();
    }
}
