/*
 * Declares host callbacks for a device being picked and for finishing assignment.
 */
package com.elrifen.jni.gatewaysettings;

import com.elrifen.home.model.DeviceBean;

public interface SubdeviceAssignListener {

    void onDeviceChosen(DeviceBean bean);

    void onFinish();
}
