/*
 * Click handler for the result screen's finish button; it asks the fragment's shared ui to end the
 * binding flow.
 */
package com.elrifen.jni.binding2;

import android.view.View;

public final class AssignResultFinishListener implements View.OnClickListener {
    public final AssignResultFragment fragment;
    public AssignResultFinishListener(AssignResultFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public final void onClick(View v) {
        fragment.ui.finishBinding();
    }
}
