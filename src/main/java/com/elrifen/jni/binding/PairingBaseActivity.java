/*
 * Base hotspot-pairing activity that implements HotspotBindingView by keeping pairing state in
 * plain fields: device name and MAC, a sorted hotspot list, and the selected hotspot index, SSID,
 * password and channel. showError and showInfo hand their arguments to subclasses through
 * onCallback on a posted runnable, with the previous step index or step 1. disconnectAp tears down
 * SSH and socket links only when their settings are present, then reconnects Wi-Fi by device name.
 */
package com.elrifen.jni.binding;

import android.text.TextUtils;

import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.business.logger.Logger;
import com.elrifen.home.model.APConfigWifiHotspotBean;
import com.elrifen.home.model.DeviceType;
import com.elrifen.home.ui.add.APConnectionActivity;
import com.elrifen.home.ui.add.gateway.AddGatewayActivity;
import com.elrifen.jni.async.ParamRunnable2;
import com.elrifen.jni.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// AP配网活动的基础实现类
public abstract class PairingBaseActivity extends APConnectionActivity implements HotspotBindingView {
    public String deviceName;
    public String deviceMac;

    // 接收到的AP热点列表
    public final ArrayList hotspotList = new ArrayList();

    // 用户选择的AP热点类型
    public int apType;
    // 用户选中的AP热点SSID
    public String hotspotSsid;
    public String apSsid2;
    // 用户选中的AP热点密码
    public String apPassword;
    public int apSecurity;

    // 以上一步骤序号执行回调的运行器
    public final ParamRunnable2<Object> retryCallback = new ParamRunnable2<Object>() {
        @Override
        public final void execute(Object... args) {
            // The step index is one less than getStepIndex(), for example 2 when the current step
            // is 3.
            onCallback(getStepIndex() - 1, args);
            this.params = null;
        }
    };

    // 以步骤序号1执行回调的运行器
    public final ParamRunnable2<Object> resultCallback = new ParamRunnable2<Object>() {
        @Override
        public final void execute(Object... args) {
            onCallback(1, args);
            this.params = null;
        }
    };

    // 断开与AP的SSH及Socket连接
    public final void disconnectAp() {
        showMessage("Disconnecting from AP ...");

        // SSH连接主机、端口号一起设置才会有效
        if (sshPort != 0 && !TextUtils.isEmpty(sshHost)) {
            disconnectSsh();
        } else {
            printLongBuffered("### Illegal ssh arguments, none ssh connection will be disconnected!");
        }

        // Socket端口号设置后才会有效
        if (socketPort != 0) {
            disconnectSocket();
        } else {
            printLongBuffered("### Illegal socket arguments, none socket connection will be disconnected!");
        }

        // This cast requires the concrete activity to be an AddGatewayActivity.
        connectWifi(((AddGatewayActivity) this).getDeviceName());
    }

    @Override
    public final void showMessage(String message) {
        // Unlike PairingActivity, the device type is always GATEWAY here and the address comes
        // from deviceName.
        String log = AppUtils.format("[%s pairing \"%s\"][%s] %s", DeviceType.GATEWAY.name(), deviceName, AppUtils.now(), message);
        Logger.writeLog(tag, log, getStringResource(), DeviceType.GATEWAY.name(), getDeviceMac());
    }

    @Override
    public final void showError(Object... params) {
        retryCallback.params = params;
        BaseTaskActivity.post(retryCallback);
    }

    @Override
    public final void showInfo(Object... params) {
        resultCallback.params = params;
        BaseTaskActivity.post(resultCallback);
    }

    @Override
    public final String getDeviceMac() {
        return deviceMac;
    }

    @Override
    public final String getDeviceAddress() {
        return deviceName;
    }

    @Override
    public final void setStatus(String value) {
        // setStatus stores into deviceName, which getDeviceAddress returns and showMessage logs.
        deviceName = value;
    }

    @Override
    public final void setPassword(String value) {
        // setPassword stores into deviceMac, which getDeviceMac returns.
        deviceMac = value;
    }

    @Override
    public final void showText(String log) {
        // showText stores into apSsid2, which getStringResource returns for log entries.
        apSsid2 = log;
    }

    @Override
    public final String getStringResource() {
        return apSsid2;
    }

    @Override
    public final void setHotspots(List<APConfigWifiHotspotBean> hotspots) {
        hotspotList.clear();
        // Null or empty input leaves the list empty; sorting uses the beans' natural order, so
        // they must be Comparable.
        if (hotspots != null && hotspots.size() > 0) {
            hotspotList.addAll(hotspots);
            Collections.sort(hotspotList);
        }
    }

    @Override
    public final ArrayList getHotspotList() {
        // Callers get the live list, not a copy.
        return hotspotList;
    }

    @Override
    public final int getSelectedIndex() {
        return apType;
    }

    @Override
    public final int getChannel() {
        return apSecurity;
    }

    @Override
    public final String getSelectedSsid() {
        return hotspotSsid;
    }

    @Override
    public final String getGatewayName() {
        return apPassword;
    }

    @Override
    public final void configureWifi(int selectedIndex, int channel, String ssid, String password) {
        // getSelectedIndex, getChannel, getSelectedSsid and getGatewayName return these four
        // values respectively.
        this.apType = selectedIndex;
        this.hotspotSsid = ssid;
        this.apPassword = password;
        this.apSecurity = channel;
    }

    // 收到配网环节产生的回调通知
    public abstract void onCallback(int stepIndex, Object... params);
}
