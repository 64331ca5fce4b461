/*
 * Opens the help dialog that BindingWaitFragment creates in createView; clicks before the view
 * exists would find no dialog.
 */
package com.elrifen.jni.binding2;

import android.view.View;

public final class ResolveClickListener implements View.OnClickListener {
    public final BindingWaitFragment bindingFragment;

    public ResolveClickListener(BindingWaitFragment fragment) {
        this.bindingFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        bindingFragment.helpDialog.show();
    }
}
