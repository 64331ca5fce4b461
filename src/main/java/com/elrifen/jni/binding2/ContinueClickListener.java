/*
 * Click handler that advances the binding flow one step through the fragment's ui, which must
 * already be attached.
 */
package com.elrifen.jni.binding2;

import android.view.View;

public final class ContinueClickListener implements View.OnClickListener
{
    public final GatewaySubdeviceAssignFragment fragment;

    public ContinueClickListener(GatewaySubdeviceAssignFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v)
    {
        fragment.ui.nextStep();
    }
}
