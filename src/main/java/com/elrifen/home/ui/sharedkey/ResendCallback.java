/*
 * Handles the reply to a reshare request sent by ResendClickListener. A failure hides loading and
 * shows the server message. A success posts a device refresh, puts the returned key on the owner
 * with the same person id, hides loading and passes the key to ApiHolder.openSharedKey.
 */
package com.elrifen.home.ui.sharedkey;

import com.elrifen.home.model.SharedKey;
import com.elrifen.home.model.SharedKeyOwner;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import org.greenrobot.eventbus.EventBus;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.util.SnackbarUtils;
import com.elrifen.jni.event.RefreshDevicesEvent;

public final class ResendCallback extends ResponseHandler<SharedKey> {
  private final ResendClickListener clickListener;

  public ResendCallback(ResendClickListener handler) {
    clickListener = handler;
  }

  @Override
  public void onFail(HttpFailure failure) {
    clickListener.activity.loading.dismiss();
    SnackbarUtils.showMessage(clickListener.activity.rootView, failure.message, -1);
  }

  @Override
  public void onSucc(SharedKey sk) {
    EventBus.getDefault().post(new RefreshDevicesEvent());

    SharedKeyOwner owner = clickListener.activity.ownership.getOwners(sk.getPid());
    // If no owner has the returned person id, the list is left unchanged, but the key is still
    // opened.
    if (owner != null) {
      owner.setSharedKey(sk);
      clickListener.activity.adapter.notifyDataSetChanged();
    }

    clickListener.activity.loading.dismiss();
    ApiHolder.openSharedKey(clickListener.activity, sk);
  }
}
