/*
 * Wires the picker's custom layout for AutoUnlockLimitFragment: cancel closes the picker, confirm
 * submits the current selection and then closes it, and the title row is hidden. The click
 * handlers read fragment.picker when clicked rather than when bound, so they use the picker that
 * createView assigned.
 */
package com.elrifen.home.ui.autounlock;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrifen.home.R;
import com.elrifen.jni.picker.CustomLayoutListener;

public final class PickerLayoutBinder implements CustomLayoutListener {
    public final AutoUnlockLimitFragment fragment;

    public PickerLayoutBinder(AutoUnlockLimitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void bindLayout(View v) {
        ((TextView) v.findViewById(R.id.txt_pickerview_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Cancel only dismisses, so LimitPickerListener is not called and the stored limit
                // is unchanged.
                fragment.picker.dismiss();
            }
        });

        ((TextView) v.findViewById(R.id.txt_pickerview_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // submitSelection delivers the current selection to the picked listener before the
                // picker is dismissed.
                fragment.picker.submitSelection();
                fragment.picker.dismiss();
            }
        });

        ((ConstraintLayout) v.findViewById(R.id.lyt_pickerview_title)).setVisibility(View.GONE);
    }
}
