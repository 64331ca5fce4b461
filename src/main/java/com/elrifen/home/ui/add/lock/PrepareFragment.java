/*
 * Shows the screen that prepares for adding a lock; its only action is a confirm button that
 * advances the host's add flow to the next step without any checks or input.
 */
package com.elrifen.home.ui.add.lock;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elrifen.home.R;

public class PrepareFragment extends AddLockFragment {

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View prepareView =
                inflater.inflate(R.layout.fragment_binding_lock_prepare, container, false);
        Button nextButton = (Button) prepareView.findViewById(R.id.btn_next_confirm);
        nextButton.setOnClickListener((view) -> addDeviceUi.nextStep());
        return prepareView;
    }
}
