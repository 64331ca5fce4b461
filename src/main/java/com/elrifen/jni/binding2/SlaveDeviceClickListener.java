/*
 * Click handler that assigns the first chosen subdevice to the current gateway. Power-saving
 * devices get a warning dialog first; others are added directly, with the fragment as the
 * callback.
 */
package com.elrifen.jni.binding2;

import android.view.View;

import com.elrifen.home.model.DeviceBean;
import com.elrifen.home.model.Gateway;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.dialog.PowerSaveWarningDialog;

public final class SlaveDeviceClickListener implements View.OnClickListener
{
    public final GatewaySubdeviceAssignFragment fragment;

    public SlaveDeviceClickListener(GatewaySubdeviceAssignFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v)
    {
        DeviceBean chosen_device = null;
        for (DeviceBean device : fragment.subdevices) {
            if (device.isChosen()) {
                chosen_device = device;
                break;
            }
        }

        // With no chosen device, or no gateway found for the ID, the click does nothing.
        if (chosen_device != null) {
            if (chosen_device.isPowerSave()) {
                PowerSaveWarningDialog dialog = fragment.assignHelper;
                // The device is set on the fragment's shared dialog before show, so the dialog
                // acts on this choice.
                dialog.device = chosen_device;
                dialog.show();
            }
            else {
                Gateway gateway = DeviceManagerFacade.getInstance().getGateway(fragment.ui.getGatewayId());
                if (gateway != null) {
                    fragment.waitingDialog.show();
                    gateway.addSlave(chosen_device, fragment);
                }
            }
        }
    }
}
