/*
 * Shows a static auto-unlock warning page whose confirm button advances the shared tutorial flow;
 * the page has no other input or state.
 */
package com.elrifen.home.ui.autounlock;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elrifen.home.R;

public class AutoUnlockWarningFragment extends KdsLockAutoUnlockTutorialsFragment {
    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View layout = inflater.inflate(R.layout.fragment_auto_unlock_warning, container, false);

        Button btnNext = (Button) layout.findViewById(R.id.btn_next_confirm);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No condition is checked, so every tap moves to whatever step tutorialsUI places
                // next.
                tutorialsUI.goNext();
            }
        });

        return layout;
    }
}
