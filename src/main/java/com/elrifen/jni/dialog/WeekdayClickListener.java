/*
 * Toggles the selected entry at the clicked view's tag position, passes the whole array and true
 * to the SharedKeyScheduleFragment's listener, then rebinds every item. A listener of any other
 * type makes the cast throw ClassCastException.
 */
package com.elrifen.jni.dialog;

import android.view.View;

import com.elrifen.home.ui.sharedkey.SharedKeyScheduleFragment;

public final class WeekdayClickListener implements View.OnClickListener {
    public final WeekdayAdapter adapter;

    public WeekdayClickListener(WeekdayAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        adapter.selected[(int) view.getTag()] = !adapter.selected[(int) view.getTag()];
        ((SharedKeyScheduleFragment) adapter.listener).listener.onWeekdaysChanged(adapter.selected, true);
        adapter.notifyDataSetChanged();
    }
}
