package com.elrifen.home.ui.add.gateway;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.AlfredGateway;
import com.elrifen.home.model.DeviceType;
import com.elrifen.jni.async.CallbackAdapter;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.jni.binding.OnErrorDetailRunnable;
import com.elrifen.jni.binding.OnStringsRunnable;
import com.elrifen.jni.binding.PairingBaseActivity;
import com.elrifen.jni.binding2.AddGatewayUI;
import com.elrifen.jni.binding2.AliasNameFragment;
import com.elrifen.jni.binding2.AssignResultFragment;
import com.elrifen.jni.binding2.BindingWaitFragment;
import com.elrifen.jni.binding2.CheckLocationFragment;
import com.elrifen.jni.binding2.ConnectAndroidQFragment;
import com.elrifen.jni.binding2.GatewayConnectFragment;
import com.elrifen.jni.binding2.GatewayQrScanFragment;
import com.elrifen.jni.binding2.GatewaySsidListFragment;
import com.elrifen.jni.binding2.GatewaySubdeviceAssignFragment;
import com.elrifen.jni.binding2.ManualInputFragment;
import com.elrifen.jni.binding2.PrepareNetworkFragment;
import com.elrifen.jni.binding2.PreparePairingFragment;
import com.elrifen.jni.binding2.PreparePowerOnFragment;
import com.elrifen.jni.binding2.VpnCheckFragment;
import com.elrifen.jni.binding2.WaitConnectingFragment;
import com.elrifen.jni.binding2.WifiSocketFragment;
import com.elrifen.jni.event.DevicesChangedEvent;
import com.elrifen.jni.util.PermissionChecker;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Adds a gateway over its Wi-Fi AP as a numbered step counter: 1 prepare (bind token), 2 scan or
 * type its serial number, 3 VPN check, 4 location permission, 5 prepare network, 6 join the AP,
 * 7 pick the home Wi-Fi, 8 its password, 9 wait for binding, 10 name it, 11 assign a sub-device,
 * 12 assignment result. "ComeForNetwork" only sets the Wi-Fi of a known gateway ("GatewayID").
 */
public class AddGatewayActivity extends PairingBaseActivity implements AddGatewayUI {
    public int currentStep;
    public boolean comeForNetwork;
    public PermissionChecker permissionChecker;
    // shown when the location permission or service is missing
    public CheckLocationFragment waitFragment;

    @Override
    public final void initViews() {
        setContentView(R.layout.activity_add_device_main);
        setSupportActionBar(findViewById(R.id.toolbar_main));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.binding_gateway_title);

        // Kind 3 routes the permission result to onPermissionsGranted or the location page.
        permissionChecker = new PermissionChecker(this, new CallbackAdapter(this, 3));

        comeForNetwork = getIntent().getBooleanExtra("ComeForNetwork", false);
        if (comeForNetwork) {
            String gatewayId = getIntent().getStringExtra("GatewayID");
            setDeviceId(gatewayId);
            setPassword(AlfredGateway.guess(gatewayId).name());
        }
        currentStep = 1;
        runCurrentStep();
    }

    @Override
    public final void releaseResources() {
        disconnectAp();
    }

    public final void runCurrentStep() {
        printFormattedChunked("Handle Step%d task ...", currentStep);
        switch (currentStep) {
            case 1:
                navigateTo(comeForNetwork ? new PreparePairingFragment() : new PreparePowerOnFragment());
                break;
            case 2:
                // The gateway to reconfigure is known already.
                if (comeForNetwork) {
                    nextStep();
                } else {
                    navigateTo(new GatewayQrScanFragment());
                }
                break;
            case 3:
                navigateTo(new VpnCheckFragment());
                break;
            case 4:
                permissionChecker.checkPermissions(true, Build.VERSION.SDK_INT >= 33
                        ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES}
                        : new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
                break;
            case 5:
                navigateTo(new PrepareNetworkFragment());
                break;
            case 6:
                navigateTo(new WaitConnectingFragment());
                break;
            case 7:
                navigateTo(new GatewaySsidListFragment());
                break;
            case 8:
                navigateTo(new WifiSocketFragment());
                break;
            case 9:
                navigateTo(new BindingWaitFragment());
                break;
            case 10:
                if (comeForNetwork) {
                    finishBinding();
                } else {
                    navigateTo(new AliasNameFragment());
                }
                break;
            case 11:
                // The device list reloads with the new gateway, which the assignment needs.
                EventBus.getDefault().post(new DevicesChangedEvent(true));
                navigateTo(new GatewaySubdeviceAssignFragment());
                break;
            default:
                finishBinding();
                break;
        }
    }

    @Override
    public final void nextStep() {
        currentStep++;
        runCurrentStep();
    }

    public final void onPermissionsGranted() {
        nextStep();
    }

    @Override
    public final void showConnectFailed(boolean wifiSettings) {
        navigateTo(wifiSettings ? new GatewayConnectFragment() : new ConnectAndroidQFragment());
    }

    @Override
    public final void restartBinding() {
        currentStep = 1;
        runCurrentStep();
    }

    @Override
    public final void confirmScan(Boolean manual) {
        if (manual) {
            navigateTo(new ManualInputFragment());
        }
    }

    @Override
    public final void showAssignResult(ArrayList successList, ArrayList failList) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("SUCCESS_LIST", successList);
        args.putParcelableArrayList("FAIL_LIST", failList);
        currentStep = 12;
        replaceFragment(new AssignResultFragment(), AssignResultFragment.class.getSimpleName(), args);
    }

    @Override
    public final void finishBinding() {
        setResult(Activity.RESULT_OK);
        EventBus.getDefault().post(new DevicesChangedEvent(true));
        SessionApplication.finishAddDeviceActivities();
        finish();
    }

    @Override
    public final void onExit() {
        finish();
    }

    @Override
    public final String getGatewayId() {
        return getStringResource();
    }

    @Override
    public final void setDeviceId(String deviceId) {
        showText(deviceId);
    }

    /**
     * SSID of the AP the gateway opens for pairing.
     */
    @Override
    public final String getDeviceName() {
        return getString(R.string.binding_gateway_ssid_prefix) + getGatewayId();
    }

    @Override
    public final DeviceType getDeviceType() {
        return DeviceType.GATEWAY;
    }

    @Override
    public final int getStepIndex() {
        return currentStep;
    }

    @Override
    public final void showWarning(Object... objects) {
        if (objects.length == 2) {
            showNotifyDialog((String) objects[0], (String) objects[1]);
        } else if (objects.length == 1) {
            showNotifyDialog((String) objects[0]);
        }
    }

    /**
     * Index 1 reports the shown step done, so the next one is shown; any other index is the step
     * to go back to.
     */
    @Override
    public final void onCallback(int stepIndex, Object... params) {
        if (stepIndex == 1) {
            nextStep();
        } else {
            currentStep = stepIndex;
            runCurrentStep();
        }
    }

    @Override
    public final void prepareTransaction() {
        fragmentManager.executePendingTransactions();
    }

    @Override
    public final void onApSendError(int taskId, String command, AlfredError error) {
        runOnUiThread(new OnErrorDetailRunnable(this, taskId, command, error));
    }

    @Override
    public final void onApSendSuccess(int taskId, String command, String response) {
        runOnUiThread(new OnStringsRunnable(this, taskId, command, response));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
