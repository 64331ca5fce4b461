package com.elrifen.home.ui.sharedkey;

import com.elrifen.home.model.SharedKey;
import com.elrifen.home.model.SharedKeyOwner;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.events.EventDispatcher;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.util.SnackbarUtils;
import com.elrifen.jni.v4.RefreshDevicesEvent;

/**
 * Handles the resend response: on success the updated key replaces the owner's key and is opened
 * for sharing.
 */
public final class ResendCallback extends ResponseHandler {
  private final ResendClickListener clickListener;

  public ResendCallback(ResendClickListener handler) {
    clickListener = handler;
  }

  @Override
  public void onFail(Object result) {
    // The loading dialog is dismissed on both outcomes so it never stays open.
    HttpFailure failure = (HttpFailure) result;
    clickListener.activity.loading.dismiss();
    SnackbarUtils.showMessage(clickListener.activity.rootView, failure.message, -1);
  }

  @Override
  public void onSucc(Object result) {
    SharedKey sk = (SharedKey) result;
    EventDispatcher.getInstance().post(new RefreshDevicesEvent());

    // An owner no longer listed under this person id is skipped, but the key is still opened.
    SharedKeyOwner owner = clickListener.activity.ownership.getOwners(sk.getPid());
    if (owner != null) {
      owner.setSharedKey(sk);
      clickListener.activity.adapter.notifyDataSetChanged();
    }

    clickListener.activity.loading.dismiss();
    ApiHolder.openSharedKey(clickListener.activity, sk);
  }
}
