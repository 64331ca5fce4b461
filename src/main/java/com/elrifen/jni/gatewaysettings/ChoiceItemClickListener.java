/*
 * Forwards a tapped card's position to the adapter's chosen-item listener. The clicked view's tag
 * must hold an Integer, which the adapter sets while binding.
 */
package com.elrifen.jni.gatewaysettings;

import android.view.View;

public final class ChoiceItemClickListener implements View.OnClickListener {
    public final SubdeviceChoiceAdapter adapter;

    public ChoiceItemClickListener(SubdeviceChoiceAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Unboxing fails if the tag is missing or is not an Integer.
        int index = (Integer) v.getTag();
        adapter.listener.onItemChosen(index);
    }
}
