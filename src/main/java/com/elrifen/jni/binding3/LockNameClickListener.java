/*
 * Starts saving the alias from the success screen: it disables the finish button, shows the
 * waiting dialog, and posts the name for the lock's did, with LockNameUpdateCallback continuing.
 */
package com.elrifen.jni.binding3;

import android.view.View;

import com.elrifen.jni.helpers.ApiHolder;

import java.util.HashMap;

public final class LockNameClickListener implements View.OnClickListener {
    public final BindSuccessFragment owner;

    public LockNameClickListener(BindSuccessFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(final View view) {
        owner.finishButton.setEnabled(false);
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", owner.getAlias());
        owner.waitingDialog.showDialog();
        ApiHolder.deviceShareApi.postInfo(owner.lock.getDid(), map, new LockNameUpdateCallback(owner));
    }
}
