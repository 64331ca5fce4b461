/*
 * Base pairing fragment that, on attach, requires its host context to implement HotspotBindingView
 * and keeps it as pairingUi. showMessage and logPairingError both format a line of device type,
 * device address, current time and text. They pass it, with the UI's string resource, type name
 * and MAC, to Logger.writeLog and Logger.addLogCopy respectively.
 */
package com.elrifen.jni.binding;

import android.content.Context;

import com.elrifen.home.business.logger.Logger;
import com.elrifen.home.ui.add.BaseAPTransceiverFragment;
import com.elrifen.jni.util.AppUtils;

// AP配网页面的基础Fragment
public abstract class PairingActivity extends BaseAPTransceiverFragment {
    public static final int REQUEST_CODE = 0;
    public HotspotBindingView pairingUi;

    // 记录配网日志
    @Override
    public final void showMessage(String info) {
        String log = AppUtils.format("[%s pairing \"%s\"][%s] %s", pairingUi.getDeviceType().name(), pairingUi.getDeviceAddress(), AppUtils.now(), info);
        Logger.writeLog(tag, log, pairingUi.getStringResource(), pairingUi.getDeviceType().name(), pairingUi.getDeviceMac());
    }

    public final void logPairingError(String info) {
        String log = AppUtils.format("[%s pairing \"%s\"][%s] %s", pairingUi.getDeviceType().name(), pairingUi.getDeviceAddress(), AppUtils.now(), info);
        Logger.addLogCopy(tag, log, pairingUi.getStringResource(), pairingUi.getDeviceType().name(), pairingUi.getDeviceMac());
    }

    @Override
    public void onAttach(Context context) {
        if (!(context instanceof HotspotBindingView)) {
            throw new ClassCastException(context.toString() + " must implement IAPPairingUI");
        }
        // pairingUi is set before super.onAttach, and both logging methods need it set.
        pairingUi = (HotspotBindingView) context;
        super.onAttach(context);
    }
}
