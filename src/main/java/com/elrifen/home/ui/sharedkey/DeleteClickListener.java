/*
 * First step of removing a shared key: it stores the tapped row's position, read from the view
 * tag, in selectedIndex and asks for confirmation in a snackbar whose action runs
 * DeleteConfirmListener.
 */
package com.elrifen.home.ui.sharedkey;

import android.view.View;

import com.elrifen.home.R;
import com.elrifen.jni.util.SnackbarUtils;

public final class DeleteClickListener implements View.OnClickListener {
  final SharedKeysActivity activity;
  public DeleteClickListener(SharedKeysActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    int position = (Integer) view.getTag();
    activity.selectedIndex = position;
    SnackbarUtils.showWithAction(activity.rootView, R.string.shared_key_remove_tips, new DeleteConfirmListener(this));
  }
}
