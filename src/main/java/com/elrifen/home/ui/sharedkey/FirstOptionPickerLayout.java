/*
 * Binds the header of the weekly start picker in SharedKeyScheduleFragment: cancel dismisses the
 * picker, confirm submits the selection and dismisses it, and the title row is hidden.
 */
package com.elrifen.home.ui.sharedkey;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrifen.home.R;
import com.elrifen.jni.picker.CustomLayoutListener;

public final class FirstOptionPickerLayout implements CustomLayoutListener {
  final SharedKeyScheduleFragment dialog;

  public FirstOptionPickerLayout(SharedKeyScheduleFragment dialog) {
    this.dialog = dialog;
  }

  @Override
  public void bindLayout(View v) {
    TextView txtCancel = (TextView) v.findViewById(R.id.txt_pickerview_cancel);
    txtCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.weeklyStartPicker.dismiss();
      }
    });

    final TextView txtConfirm = (TextView) v.findViewById(R.id.txt_pickerview_confirm);
    txtConfirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Unlike the period pickers, this confirm makes no ordering check against the weekly end
        // value, so any selection is accepted and the picker always closes.
        dialog.weeklyStartPicker.submitSelection();
        dialog.weeklyStartPicker.dismiss();
      }
    });

    // The title row is set to GONE, so this picker shows no heading, unlike the period pickers,
    // which keep their title view for snackbars.
    ConstraintLayout titleLayout = (ConstraintLayout) v.findViewById(R.id.lyt_pickerview_title);
    titleLayout.setVisibility(View.GONE);
  }
}
