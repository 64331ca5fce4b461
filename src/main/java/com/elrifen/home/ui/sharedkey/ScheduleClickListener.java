/*
 * Forwards a tap on the schedule card to the host through the fragment's listener, which was set
 * when the fragment attached.
 */
package com.elrifen.home.ui.sharedkey;

import android.view.View;

public final class ScheduleClickListener implements View.OnClickListener {
  final InvitationSettingsFragment fragment;
  public ScheduleClickListener(InvitationSettingsFragment fragment) {
    this.fragment = fragment;
  }
  @Override public void onClick(View v) {
    fragment.listener.onScheduleClick();
  }
}
