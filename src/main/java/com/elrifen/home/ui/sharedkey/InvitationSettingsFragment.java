/*
 * Shows the invitation settings screen with a level card and a schedule card, and each card
 * forwards taps to the hosting context through InvitationSettingsListener. The initial texts come
 * from the fragment arguments. A cover view over the schedule card is hidden only when the
 * displayed level text equals the level-0 string.
 */
package com.elrifen.home.ui.sharedkey;

import android.content.Context;
import android.os.BaseBundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrifen.home.R;
import com.elrifen.jni.async.ChunkedLogger;
import com.elrifen.jni.util.AppUtils;

public class InvitationSettingsFragment extends ChunkedLogger {
  public InvitationSettingsListener listener;
  public TextView levelText;
  public TextView scheduleText;
  public View coverView;

  @Override
  public void onAttachContext(Context context) {
    // The host must implement the listener, so any other context fails at attach time with a
    // ClassCastException rather than later on a tap.
    if (!(context instanceof InvitationSettingsListener)) {
      throw new ClassCastException(context.toString()
          + " must implement InvitationSettingsFragment.IListener");
    }
    listener = (InvitationSettingsListener) context;
  }

  @Override
  public View createView(LayoutInflater inflater, ViewGroup container) {
    View rootView = inflater.inflate(R.layout.fragment_invitation_settings, container, false);
    BaseBundle extras = getArguments();

    ConstraintLayout levelCard = ((ConstraintLayout) rootView.findViewById(R.id.lyt_invitation_level_card));
    levelCard.setOnClickListener(new LevelClickListener(this));
    levelText = (TextView) rootView.findViewById(R.id.txt_invitation_level);
    // With no arguments the layout's own texts stay; with arguments but no matching key, the
    // level-1 and forever strings are used.
    if (extras != null) {
      levelText.setText(extras.getString("LevelString", AppUtils.getString(R.string.shared_key_level_1)));
    }

    ConstraintLayout scheduleCard = ((ConstraintLayout) rootView.findViewById(R.id.lyt_invitation_schedule_card));
    scheduleCard.setOnClickListener(new ScheduleClickListener(this));
    scheduleText = (TextView) rootView.findViewById(R.id.txt_invitation_schedule);
    if (extras != null) {
      scheduleText.setText(extras.getString("ScheduleString",
          AppUtils.getString(R.string.shared_key_schedule_forever)));
    }

    coverView = rootView.findViewById(R.id.view_invitation_schedule_cover);
    // The match is on the displayed text, so the cover is hidden only when the shown level string
    // equals the level-0 string exactly.
    boolean isSuperLevel =
        levelText.getText().toString().equals(AppUtils.getString(R.string.shared_key_level_0));
    coverView.setVisibility(isSuperLevel ? View.GONE : View.VISIBLE);

    return rootView;
  }

  public interface InvitationSettingsListener {
    void onLevelClick();

    void onScheduleClick();
  }
}
