package com.elrifen.home.gateway;

import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.ui.add.IAPTransceiverUI;
import com.elrifen.home.ui.add.gateway.AddGatewayActivity;
import com.elrifen.home.ui.gateway.GatewaySettingsActivity;
import com.elrifen.jni.binding2.GatewaySsidListFragment;
import com.elrifen.jni.binding2.PrepareNetworkFragment;
import com.elrifen.jni.binding2.PreparePairingFragment;
import com.elrifen.jni.binding2.VpnCheckFragment;
import com.elrifen.jni.binding2.WifiSocketFragment;
import com.elrifen.stubs.CloudStandIn;
import com.elrifen.stubs.GatewayArea;
import com.elrifen.stubs.GatewayStandIn;
import com.elrifen.stubs.GifStandIn;
import com.elrifen.stubs.PhoneLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A WB1 gateway of the account moves to another home network: its AP, its list, then its SSH shell. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GifStandIn.class, instrumentedPackages = "pl.droidsonroids.gif")
public class GatewayWifiTest {
    private CloudStandIn cloud;
    private GatewayStandIn gateway;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(PhoneLauncher.CLOUD_PORT);
        gateway = new GatewayStandIn(cloud, "WB1C0FFEE0000002", "WB1");
        gateway.around.add(new GatewayStandIn.Wlan("Home 5G", "new-secret", 90, "02:00:00:00:00:05"));
    }

    @After
    public void tearDown() throws Exception {
        PhoneLauncher.closeAll();
        Phone.newProcess(null);
        gateway.stop();
        cloud.stop();
    }

    @Test
    public void aGatewayMovesToAnotherNetwork() throws Exception {
        GatewaySettingsActivity settings = Phone.openGateway(Phone.signIn(cloud, GatewayArea.record(gateway.deviceId, "WB1")), gateway.deviceId);
        gateway.shareKeys();
        settings.findViewById(R.id.view_gateway_setting_network).performClick();
        AddGatewayActivity a = (AddGatewayActivity) PhoneLauncher.follow(settings, 5000);

        Phone.click(Phone.shown(a, PreparePairingFragment.class, gateway), R.id.btn_next_confirm);
        Phone.click(Phone.shown(a, VpnCheckFragment.class, gateway), R.id.btn_next_confirm);
        Phone.click(Phone.shown(a, PrepareNetworkFragment.class, gateway), R.id.btn_next_confirm);
        RecyclerView hotspots = Phone.shown(a, GatewaySsidListFragment.class, gateway).getView().findViewById(R.id.list_gateway_hotspots);
        // the list service closes: the network's name is typed
        Phone.until(() -> !a.isChannelConnected(IAPTransceiverUI.Channel.socket), gateway);
        hotspots.getChildAt(0).performClick();
        WifiSocketFragment input = Phone.shown(a, WifiSocketFragment.class, gateway);
        input.ssidInput.setText("Home 5G");
        input.passwordInput.setText("new-secret");
        input.nextButton.performClick();
        // the shell takes its commands in real time
        Phone.until(a::isFinishing, gateway, 1, () -> "binding");

        assertEquals("Home 5G", gateway.joined);
        assertFalse(gateway.apUp);
        synchronized (cloud) {
            assertEquals(1, cloud.accounts.get(Phone.USER).devices.size());
        }
    }
}
