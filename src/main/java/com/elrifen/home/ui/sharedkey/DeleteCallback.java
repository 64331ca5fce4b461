/*
 * Handles the server reply to a share deletion sent by DeleteConfirmListener, and reaches
 * SharedKeysActivity state through the confirm listener's click listener. On failure it shows the
 * server message. On success it removes the owner at selectedIndex and refreshes the owner count.
 * Both paths hide the loading indicator and reset selectedIndex to -1.
 */
package com.elrifen.home.ui.sharedkey;

import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import org.greenrobot.eventbus.EventBus;
import com.elrifen.jni.util.SnackbarUtils;
import com.elrifen.jni.event.RefreshDevicesEvent;
import com.google.gson.JsonObject;

public final class DeleteCallback extends ResponseHandler<JsonObject> {
  private final DeleteConfirmListener confirmListener;

  public DeleteCallback(DeleteConfirmListener handler) {
    confirmListener = handler;
  }

  @Override
  public void onFail(HttpFailure failure) {
    confirmListener.clickListener.activity.loading.dismiss();
    confirmListener.clickListener.activity.selectedIndex = -1;
    SnackbarUtils.showMessage(confirmListener.clickListener.activity.rootView,
        failure.message, -1);
  }

  @Override
  public void onSucc(JsonObject response) {
    EventBus.getDefault().post(new RefreshDevicesEvent());

    // The removal uses the index recorded when delete was tapped, so selectedIndex must still
    // point at the same owner when the reply arrives.
    confirmListener.clickListener.activity.ownership
        .getOwners().remove(confirmListener.clickListener.activity.selectedIndex);
    confirmListener.clickListener.activity.adapter.notifyDataSetChanged();
    confirmListener.clickListener.activity.updateOwnerCount(confirmListener.clickListener.activity.ownership.getOwners().size());
    confirmListener.clickListener.activity.loading.dismiss();
    confirmListener.clickListener.activity.selectedIndex = -1;
  }
}
