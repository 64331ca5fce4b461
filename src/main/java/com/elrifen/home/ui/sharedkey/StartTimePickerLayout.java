/*
 * Binds the custom header of the start-time picker in SharedKeyScheduleFragment: cancel closes the
 * picker, and confirm checks the chosen start against periodEnd before storing it. The title view
 * is kept in periodDateLabel so that error snackbars are anchored inside the picker.
 */
package com.elrifen.home.ui.sharedkey;

import android.view.View;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.jni.picker.CustomLayoutListener;
import com.elrifen.jni.util.SnackbarUtils;

public final class StartTimePickerLayout  implements CustomLayoutListener {
  final SharedKeyScheduleFragment dialog;

  public StartTimePickerLayout(SharedKeyScheduleFragment dialog) {
    this.dialog = dialog;
  }

  @Override
  public void bindLayout(View v) {
    dialog.periodDateLabel = ((TextView) v.findViewById(R.id.txt_pickerview_title));

    TextView txtCancel = (TextView) v.findViewById(R.id.txt_pickerview_cancel);
    txtCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.periodStartPicker.dismiss();
      }
    });

    final TextView txtConfirm = (TextView) v.findViewById(R.id.txt_pickerview_confirm);
    txtConfirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.periodStartPicker.submitSelection();
        // The picked value is read from fallbackDate after submitSelection(). A start after or
        // equal to periodEnd shows an error and keeps the picker open, and only a strictly earlier
        // date becomes periodStart.
        if (dialog.fallbackDate.after(dialog.periodEnd)) {
          SnackbarUtils.showShort(R.string.shared_key_schedule_start_error, dialog.periodDateLabel);
        } else if (dialog.fallbackDate.equals(dialog.periodEnd)) {
          SnackbarUtils.showShort(R.string.shared_key_schedule_equal_error, dialog.periodDateLabel);
        } else {
          dialog.periodStart = dialog.fallbackDate;
          dialog.periodStartTimeView.setText(dialog.timeFormat.format(dialog.periodStart));
          dialog.periodStartPicker.dismiss();
        }
      }
    });
  }
}
