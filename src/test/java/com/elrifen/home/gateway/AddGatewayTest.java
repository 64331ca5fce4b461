package com.elrifen.home.gateway;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.ui.add.gateway.AddGatewayActivity;
import com.elrifen.home.ui.homepage.MainActivity;
import com.elrifen.jni.binding2.AliasNameFragment;
import com.elrifen.jni.binding2.AssignResultFragment;
import com.elrifen.jni.binding2.BindingWaitFragment;
import com.elrifen.jni.binding2.GatewayQrScanFragment;
import com.elrifen.jni.binding2.GatewaySsidListFragment;
import com.elrifen.jni.binding2.GatewaySubdeviceAssignFragment;
import com.elrifen.jni.binding2.PrepareNetworkFragment;
import com.elrifen.jni.binding2.VpnCheckFragment;
import com.elrifen.jni.binding2.WifiSocketFragment;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.stubs.CameraStandIn;
import com.elrifen.stubs.CloudStandIn;
import com.elrifen.stubs.GatewayArea;
import com.elrifen.stubs.GatewayStandIn;
import com.elrifen.stubs.GifStandIn;
import com.elrifen.stubs.PhoneLauncher;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a gateway: QR label, its AP, its Wi-Fi list, the home Wi-Fi password, binding, name, locks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GifStandIn.class, instrumentedPackages = "pl.droidsonroids.gif")
public class AddGatewayTest {
    private CloudStandIn cloud;
    private GatewayStandIn gateway;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(PhoneLauncher.CLOUD_PORT);
        gateway = new GatewayStandIn(cloud, "WB2C0FFEE0000001", "WB2");
        gateway.around.add(new GatewayStandIn.Wlan("Cafe", "", 40, "02:00:00:00:00:02"));
        gateway.around.add(new GatewayStandIn.Wlan("Home", "secret99", 80, "02:00:00:00:00:01"));
    }

    @After
    public void tearDown() throws Exception {
        PhoneLauncher.closeAll();
        Phone.newProcess(null);
        gateway.stop();
        cloud.stop();
    }

    /** From the main screen's add menu to the gateway screen, past the power-on step, to the label scan. */
    private AddGatewayActivity scan(MainActivity main, String label) throws Exception {
        GatewayQrScanFragment scan = scanner(main);
        CameraStandIn.show(scan.cameraManager.camera, label);
        return (AddGatewayActivity) scan.getActivity();
    }

    /** The same up to the scanner's camera preview, before it sees a label. */
    private GatewayQrScanFragment scanner(MainActivity main) throws Exception {
        gateway.shareKeys();
        shadowOf(main).clickMenuItem(R.id.main_add_device);
        Activity add = PhoneLauncher.follow(main, 5000);
        RecyclerView list = add.findViewById(R.id.view_add_device_list);
        list.getChildAt(1).findViewById(R.id.card_add_device_item).performClick();
        AddGatewayActivity a = (AddGatewayActivity) PhoneLauncher.follow(add, 5000);
        a.findViewById(R.id.btn_next_confirm).performClick();
        GatewayQrScanFragment scan = Phone.shown(a, GatewayQrScanFragment.class, gateway);
        CameraStandIn.surfaceCreated(scan.previewView);
        return scan;
    }

    /** On to the gateway's AP, its Wi-Fi list and the home network's password. */
    private BindingWaitFragment sendWifi(AddGatewayActivity a, String password) throws Exception {
        Phone.click(Phone.shown(a, VpnCheckFragment.class, gateway), R.id.btn_next_confirm);
        Phone.click(Phone.shown(a, PrepareNetworkFragment.class, gateway), R.id.btn_next_confirm);
        RecyclerView hotspots = Phone.shown(a, GatewaySsidListFragment.class, gateway).getView().findViewById(R.id.list_gateway_hotspots);
        assertEquals("Home", ((TextView) hotspots.getChildAt(0).findViewById(R.id.txt_hotspot_ssid)).getText().toString());
        hotspots.getChildAt(0).performClick();
        WifiSocketFragment input = Phone.shown(a, WifiSocketFragment.class, gateway);
        input.passwordInput.setText(password);
        input.nextButton.performClick();
        return Phone.shown(a, BindingWaitFragment.class, gateway);
    }

    @Test
    public void addsAGatewayFromItsQrCode() throws Exception {
        AddGatewayActivity a = scan(Phone.signIn(cloud, Phone.lock("LOCK000000000001")), gateway.qrText());
        sendWifi(a, "secret99");
        AliasNameFragment alias = Phone.shown(a, AliasNameFragment.class, gateway);
        alias.aliasInput.setText("Hall gateway");
        alias.finishButton.performClick();
        GatewaySubdeviceAssignFragment assign = Phone.shown(a, GatewaySubdeviceAssignFragment.class, gateway);
        Phone.until(() -> DeviceManagerFacade.getInstance().getGateway(gateway.deviceId) != null, gateway);
        Phone.click(assign, R.id.btn_subdevice_assign_confirm);
        Phone.click(Phone.shown(a, AssignResultFragment.class, gateway), R.id.btn_subdevice_assign_result_finish);
        Phone.until(a::isFinishing, gateway);

        // the gateway joined the home network; the account holds it, named, with the lock assigned
        assertEquals("Home", gateway.joined);
        synchronized (cloud) {
            assertEquals("Hall gateway", cloud.accounts.get(Phone.USER).devices.get(1)
                    .getAsJsonObject("device").get("alias").getAsString());
            assertEquals(gateway.deviceId, cloud.accounts.get(Phone.USER).devices.get(0)
                    .getAsJsonObject("general").get("master").getAsString());
        }
        Phone.until(() -> "Hall gateway".equals(DeviceManagerFacade.getInstance().getGateway(gateway.deviceId).getAlias()), null);
    }

    @Test
    public void aWrongWifiPasswordEndsInPairingFailed() throws Exception {
        AddGatewayActivity a = scan(Phone.signIn(cloud), gateway.qrText());
        BindingWaitFragment wait = sendWifi(a, "secret98");
        Phone.until(() -> wait.failedLayout.getVisibility() == View.VISIBLE, gateway);
        assertEquals(null, gateway.joined);
        assertTrue(gateway.apUp);
    }

    @Test
    public void aGatewayOfAnotherAccountIsReportedBound() throws Exception {
        synchronized (cloud) {
            cloud.addAccount("neighbour@example.com", "Secret456").devices.add(GatewayArea.record(gateway.deviceId, "WB2"));
        }
        AddGatewayActivity a = scan(Phone.signIn(cloud), gateway.qrText());
        BindingWaitFragment wait = sendWifi(a, "secret99");
        Phone.until(() -> wait.boundLayout.getVisibility() == View.VISIBLE, gateway);
        synchronized (cloud) {
            assertTrue(cloud.accounts.get(Phone.USER).devices.isEmpty());
        }
    }

    @Test
    public void aQrCodeOfAnotherVendorIsRefused() throws Exception {
        AddGatewayActivity a = scan(Phone.signIn(cloud), gateway.qrText().replace("V=alfred", "V=acme"));
        Phone.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), gateway);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.lyt_binding_main) instanceof GatewayQrScanFragment);
        assertFalse(a.isFinishing());
    }

    @Test
    public void theTorchButtonOnACameraWithoutFlashLeavesTheScannerWorking() throws Exception {
        GatewayQrScanFragment scan = scanner(Phone.signIn(cloud));
        Camera.Parameters noFlash = scan.cameraManager.camera.getParameters(); // Robolectric's camera has one
        noFlash.remove("flash-mode");
        noFlash.remove("flash-mode-values");
        scan.cameraManager.camera.setParameters(noFlash);
        String label = scan.lightLabel.getText().toString();
        Phone.click(scan, R.id.lyt_light);
        assertEquals(label, scan.lightLabel.getText().toString());
        CameraStandIn.show(scan.cameraManager.camera, gateway.qrText());
        Phone.shown((AddGatewayActivity) scan.getActivity(), VpnCheckFragment.class, gateway);
    }

    @Test
    public void afterARefusedQrCodeTheScannerReleasesTheCameraAndReadsAValidOne() throws Exception {
        AddGatewayActivity a = scan(Phone.signIn(cloud), gateway.qrText().replace("V=alfred", "V=acme"));
        GatewayQrScanFragment scan = Phone.shown(a, GatewayQrScanFragment.class, gateway);
        Camera refused = scan.cameraManager.camera;
        Phone.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), gateway);
        ShadowDialog.getLatestDialog().findViewById(R.id.label_dialog_ok).performClick();
        Phone.until(() -> scan.cameraManager.camera != null && scan.cameraManager.camera != refused, gateway);
        assertTrue("the refused scan's camera is still held", shadowOf(refused).isReleased());

        CameraStandIn.show(scan.cameraManager.camera, gateway.qrText());
        Phone.shown(a, VpnCheckFragment.class, gateway);
    }
}
