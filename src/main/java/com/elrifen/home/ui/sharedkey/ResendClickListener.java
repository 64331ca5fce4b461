/*
 * Starts a reshare for the tapped row: it shows loading, reads the row position from the view tag,
 * and sends reshareKey with that owner's key and person ids, with ResendCallback handling the
 * reply.
 */
package com.elrifen.home.ui.sharedkey;

import android.view.View;

import com.elrifen.home.model.SharedKey;
import com.elrifen.jni.helpers.ApiHolder;

public final class ResendClickListener implements View.OnClickListener {
  final SharedKeysActivity activity;

  public ResendClickListener(SharedKeysActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.loading.show();

    int position = (Integer) view.getTag();
    SharedKey sk = activity.ownership.getOwners().get(position).getSharedKey();
    ApiHolder.deviceShareApi.reshareKey(sk.getKid(), sk.getPid(), new ResendCallback(this));
  }
}
