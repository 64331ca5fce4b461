/*
 * Shows a static auto-unlock description page whose confirm button moves the shared tutorial flow
 * to its next step.
 */
package com.elrifen.home.ui.autounlock;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elrifen.home.R;

public class AutoUnlockDescriptionFragment extends KdsLockAutoUnlockTutorialsFragment {
    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View layout = inflater.inflate(R.layout.fragment_auto_unlock_description, container, false);

        Button btnNext = (Button) layout.findViewById(R.id.btn_next_confirm);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tutorialsUI comes from the parent tutorials fragment and decides which page
                // follows.
                tutorialsUI.goNext();
            }
        });

        return layout;
    }
}
