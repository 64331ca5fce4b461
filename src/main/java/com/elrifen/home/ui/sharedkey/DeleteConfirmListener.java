/*
 * Runs when the delete snackbar action is confirmed: it shows loading, looks up the owner at the
 * activity's selectedIndex and sends deleteShare with the key, device and person ids, leaving the
 * reply to DeleteCallback.
 */
package com.elrifen.home.ui.sharedkey;

import android.view.View;

import com.elrifen.home.model.SharedKey;
import com.elrifen.jni.helpers.ApiHolder;

public final class DeleteConfirmListener implements View.OnClickListener {
  final DeleteClickListener clickListener;

  public DeleteConfirmListener(DeleteClickListener l) {
    clickListener = l;
  }

  @Override
  public void onClick(View view) {
    clickListener.activity.loading.show();

    SharedKey sk =
        clickListener.activity.ownership.getOwners().get(clickListener.activity.selectedIndex).getSharedKey();
    ApiHolder.deviceShareApi.deleteShare(sk.getKid(), sk.getDid(), sk.getPid(), new DeleteCallback(this));
  }
}
