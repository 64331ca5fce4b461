/*
 * Inflates the preparation screen, whose only action is the next button; PrepareNextListener
 * advances the host to the following binding step.
 */
package com.elrifen.jni.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elrifen.home.R;

public class PrepareFragment
        extends BaseFragment {

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.fragment_binding_lock_prepare, container, false);

        Button nextButton = root.findViewById(R.id.btn_next_confirm);
        nextButton.setOnClickListener(new PrepareNextListener(this));

        return root;
    }
}
