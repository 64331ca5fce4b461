package com.elrifen.jni.securitylisteners;

import android.view.View;

import com.elrifen.home.model.AbstractDevice;
import com.elrifen.home.ui.security.SecuritySettingsActivity;
import com.elrifen.jni.data.DeviceManagerFacade;

import java.util.ArrayList;
import java.util.List;

public final class DeleteAccountClickListener implements View.OnClickListener {
    public final SecuritySettingsActivity activity;

    public DeleteAccountClickListener(SecuritySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Any host device count above zero shows the precheck error; only zero opens the delete
        // confirmation. Host devices are the locks and gateways not shared with this account.
        DeviceManagerFacade facade = DeviceManagerFacade.getInstance();
        List<AbstractDevice<?>> devices = new ArrayList<>(facade.getDoorLocks());
        devices.addAll(facade.getWifiLocks());
        devices.addAll(facade.getGateways());
        int hostDeviceNumber = 0;
        for (AbstractDevice<?> device : devices) {
            if (!device.isShared()) hostDeviceNumber++;
        }
        if (hostDeviceNumber > 0) {
            this.activity.precheckErrorDialog.show();
        } else {
            this.activity.deleteAccountDialog.show();
        }
    }
}
