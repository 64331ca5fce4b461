package com.elrifen.jni.securitylisteners;

import android.view.View;

import com.elrifen.home.ui.security.SecuritySettingsActivity;
import com.elrifen.jni.data.DeviceManagerFacade;

public final class DeleteAccountClickListener implements View.OnClickListener {
    public final SecuritySettingsActivity activity;

    public DeleteAccountClickListener(SecuritySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Any host device count above zero shows the precheck error; only zero opens the delete
        // confirmation.
        if (DeviceManagerFacade.getInstance().getAccount().getHostDeviceNumber() > 0) {
            this.activity.precheckErrorDialog.show();
        } else {
            this.activity.deleteAccountDialog.show();
        }
    }
}
