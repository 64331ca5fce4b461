/*
 * Lets the user choose between an unlimited auto-unlock active period, stored as -1, and a limit
 * of 5 to 120 minutes, and reports each choice to the host through AutoUnlockLimitListener.
 * onAttachContext requires the host to implement the listener and reads the starting value from
 * the "Timeout" argument, defaulting to 5. createView then builds two mutually exclusive headers
 * and a minute picker whose first wheel lists 5..120. ForeverClickListener, LimitPickerListener
 * and PickerLayoutBinder reach back into the public fields of this fragment, so limit and the
 * views are state shared with those classes. onAttachContext must run before createView, because
 * the checkbox states are derived from limit.
 */
package com.elrifen.home.ui.autounlock;

import android.content.Context;
import android.os.BaseBundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.elrifen.home.R;
import com.elrifen.jni.async.SafeFragment;
import com.elrifen.jni.autounlock.EnableAutoUnlockClickListener;
import com.elrifen.jni.autounlock.SaveThresholdClickListener;
import com.elrifen.jni.picker.AutoUnlockManager;
import com.elrifen.jni.picker.PickerOptions;
import com.elrifen.jni.util.AppUtils;

import java.util.ArrayList;

/**
 * A {@link Fragment} to allow user to set auto unlock active limit.
 */
public class AutoUnlockLimitFragment extends SafeFragment {
    /**
     * Minutes of the active period, or -1 for forever; it is set from the arguments, clamped in
     * createView and overwritten by LimitPickerListener on each pick.
     */
    public int limit;
    public AutoUnlockManager picker;
    public AutoUnlockLimitListener listener;

    public ImageView foreverCheckbox;
    public ImageView limitCheckbox;
    public ConstraintLayout limitContent;
    public TextView limitTimeView;

    public interface AutoUnlockLimitListener {
        void onLimitChanged(int limit);
    }

    @Override
    public final void onAttachContext(Context context) {
        // A host that does not implement AutoUnlockLimitListener fails the attach with
        // ClassCastException.
        if (context instanceof AutoUnlockLimitListener) {
            listener = (AutoUnlockLimitListener) context;
        }
        else {
            throw new ClassCastException(context.toString()
                + " must implement AutoUnlockLimitFragment.IListener");
        }

        BaseBundle extras = getArguments();
        if (extras == null) {
            limit = 5;
        }
        else {
            // A bundle without the key also yields 5.
            limit = extras.getInt("Timeout", 5);
        }
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_auto_unlock_limit, container, false);

        ConstraintLayout foreverHeader = rootView.findViewById(R.id.lyt_autounlock_forever_header);
        foreverHeader.setOnClickListener(new ForeverClickListener(this));

        foreverCheckbox = rootView.findViewById(R.id.checkbox_autounlock_forever);
        // Forever starts checked only for exactly -1; any other stored value, even an out-of-range
        // one, starts with the limit option checked.
        foreverCheckbox.setActivated(limit == -1);

        ConstraintLayout limitHeader = rootView.findViewById(R.id.lyt_autounlock_limit_header);
        limitHeader.setOnClickListener(new EnableAutoUnlockClickListener(this));

        limitCheckbox = rootView.findViewById(R.id.checkbox_autounlock_limit);
        // The two checkboxes are kept opposite, and the limit content below is shown only while
        // the limit option is checked.
        limitCheckbox.setActivated(!foreverCheckbox.isActivated());

        limitContent = rootView.findViewById(R.id.lyt_autounlock_limit_content);
        limitContent.setVisibility(limitCheckbox.isActivated() ? View.VISIBLE : View.GONE);

        FragmentActivity activity = getActivity();
        LimitPickerListener listener = new LimitPickerListener(this);
        PickerOptions options = new PickerOptions();
        options.context = activity;
        options.selectListener = listener;
        PickerLayoutBinder layoutBinder = new PickerLayoutBinder(this);
        options.layoutRes = R.layout.pickerview_schedule_period;
        options.customListener = layoutBinder;
        options.textSizeContent = 20;
        options.label1 = AppUtils.getString(R.string.common_time_minute);
        options.label2 = null;
        options.label3 = null;
        options.outSideCancelable = true;
        options.cyclic1 = true;
        options.cyclic2 = true;
        options.cyclic3 = true;
        picker = new AutoUnlockManager<>(options);

        ArrayList<Integer> numbers = new ArrayList<>();
        int minimum = 5;
        int maximum = 120;
        // Builds 116 values from 5 to 120. Wheel index i therefore means i + 5 minutes, which
        // LimitPickerListener relies on; for example, index 0 is 5 and index 115 is 120.
        for (int i = minimum; i <= maximum; i++) {
            numbers.add(i);
        }

        picker.setLinkageOptions(numbers, null);

        limitTimeView = rootView.findViewById(R.id.txt_autounlock_limit_time);
        limitTimeView.setOnClickListener(new SaveThresholdClickListener(this));
        // Use default value when it is unlimited.
        if (limit < minimum || limit > maximum) {
            // This runs after the checkboxes were set from the raw value, so for -1 the forever
            // box stays checked while the text shows 5 minutes. A stored 200 is also shown as 5.
            limit = minimum;
        }
        limitTimeView.setText(AppUtils.getString(R.string.lock_auto_unlock_active_limit_tmpl, limit));

        return rootView;
    }
}
