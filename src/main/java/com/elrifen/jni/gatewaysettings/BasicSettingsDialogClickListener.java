/*
 * Click handler that shows the removal dialog held by the basic-settings activity. The dialog is
 * read when the click happens, so it must exist before the first click.
 */
package com.elrifen.jni.gatewaysettings;

import android.view.View;

import com.elrifen.home.ui.gateway.GatewayBasicSettingsActivity;

public final class BasicSettingsDialogClickListener implements View.OnClickListener {
    public final GatewayBasicSettingsActivity activity;

    public BasicSettingsDialogClickListener(GatewayBasicSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.removeDialog.show();
    }
}
