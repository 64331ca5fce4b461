/*
 * Base for auto-unlock tutorial steps. It requires the host activity to implement UpdateListener
 * and stores it in ui, which the steps' Next listeners call.
 */
package com.elrifen.jni.autounlock;

import android.content.Context;

import com.elrifen.jni.async.SafeFragment;

public abstract class AutoUnlockTutorialFragment extends SafeFragment {
    public UpdateListener ui;

    @Override
    public final void onAttach(Context context) {
        // Checking before super.onAttach makes a wrong host fail during attach. Without this, the
        // failure would show up later as a null ui on the first Next click.
        if (!(context instanceof UpdateListener)) {
            throw new ClassCastException(context.toString() + " must implement IAutoUnlockTutorialsUI");
        } else {
            this.ui = (UpdateListener)context;
            super.onAttach(context);
        }
    }
}
