/*
 * Binds the custom header of the end-time picker in SharedKeyScheduleFragment: cancel closes the
 * picker, and confirm checks the chosen end against periodStart before storing it. The title view
 * is kept in summaryLabel so that error snackbars are anchored inside the picker.
 */
package com.elrifen.home.ui.sharedkey;

import android.view.View;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.jni.picker.CustomLayoutListener;
import com.elrifen.jni.util.SnackbarUtils;

public final class EndTimePickerLayout implements CustomLayoutListener {
  final SharedKeyScheduleFragment dialog;

  public EndTimePickerLayout(SharedKeyScheduleFragment dialog) {
    this.dialog = dialog;
  }

  @Override
  public void bindLayout(View v) {
    dialog.summaryLabel = ((TextView) v.findViewById(R.id.txt_pickerview_title));

    TextView txtCancel = (TextView) v.findViewById(R.id.txt_pickerview_cancel);
    txtCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.periodEndPicker.dismiss();
      }
    });

    final TextView txtConfirm = (TextView) v.findViewById(R.id.txt_pickerview_confirm);
    txtConfirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.periodEndPicker.submitSelection();
        // The picked value is read from fallbackDate after submitSelection(). An end before or
        // equal to periodStart shows an error and leaves the picker open, and only a strictly
        // later date becomes periodEnd.
        if (dialog.fallbackDate.before(dialog.periodStart)) {
          SnackbarUtils.showShort(R.string.shared_key_schedule_end_error, dialog.summaryLabel);
        } else if (dialog.fallbackDate.equals(dialog.periodStart)) {
          SnackbarUtils.showShort(R.string.shared_key_schedule_equal_error, dialog.summaryLabel);
        } else {
          dialog.periodEnd = dialog.fallbackDate;
          dialog.periodEndTimeView.setText(dialog.timeFormat.format(dialog.periodEnd));
          dialog.periodEndPicker.dismiss();
        }
      }
    });
  }
}
