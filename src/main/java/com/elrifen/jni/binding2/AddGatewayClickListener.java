/*
 * Click handler that jumps the add-gateway activity straight to step 1 and runs that step at once.
 * The step must be set before runCurrentStep reads it.
 */
package com.elrifen.jni.binding2;

import android.view.View;

import com.elrifen.home.ui.add.gateway.AddGatewayActivity;

public final class AddGatewayClickListener implements View.OnClickListener
{
    public final AddGatewayActivity    activity;

    public AddGatewayClickListener(AddGatewayActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View v)
    {
        activity.currentStep = 1;
        activity.runCurrentStep();
    }
}
