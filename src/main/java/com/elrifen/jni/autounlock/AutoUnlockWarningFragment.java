/*
 * Tutorial step that shows the warning layout. Its Next button goes through
 * WarningNextClickListener to the host's onUpdate.
 */
package com.elrifen.jni.autounlock;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elrifen.home.R;

public class AutoUnlockWarningFragment extends AutoUnlockTutorialFragment {
    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_auto_unlock_warning, container, false);
        Button buttonNext = view.findViewById(R.id.btn_next_confirm);
        // The listener reads fragment.ui at click time, so ui must have been set by onAttach by
        // then.
        WarningNextClickListener clickListener = new WarningNextClickListener(this);
        buttonNext.setOnClickListener(clickListener);
        return view;
    }
}
