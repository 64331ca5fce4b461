package com.elrifen.home.gateway;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.ui.gateway.GatewayBasicSettingsActivity;
import com.elrifen.home.ui.gateway.GatewayInfoActivity;
import com.elrifen.home.ui.gateway.GatewaySettingsActivity;
import com.elrifen.home.ui.gateway.GatewayTimezoneActivity;
import com.elrifen.home.ui.homepage.MainActivity;
import com.elrifen.home.widget.TallLabelView;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.stubs.CloudStandIn;
import com.elrifen.stubs.GatewayArea;
import com.elrifen.stubs.PhoneLauncher;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A gateway's settings, opened from the device list: time zone, restart, rename, info, upgrade, remove. */
@RunWith(RobolectricTestRunner.class)
public class GatewaySettingsTest {
    private static final String ID = "WB2C0FFEE0000001";
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(PhoneLauncher.CLOUD_PORT);
    }

    @After
    public void tearDown() {
        PhoneLauncher.closeAll();
        Phone.newProcess(null);
        cloud.stop();
    }

    private static void confirmDialog(int button) throws InterruptedException {
        Phone.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), null);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void settingsOfAGateway() throws Exception {
        JsonObject record = GatewayArea.record(ID, "WB2"), offer = new JsonObject();
        offer.addProperty("version", "1.1.0");
        offer.addProperty("noteURL", cloud.url() + "/notes/wb2-1.1.0.md");
        record.getAsJsonObject("baseInfo").add("newVersion", offer);
        JsonObject base = record.getAsJsonObject("baseInfo");
        MainActivity main = Phone.signIn(cloud, record);

        GatewaySettingsActivity settings = Phone.openGateway(main, ID);

        // time zone
        settings.timezoneView.performClick();
        GatewayTimezoneActivity zones = (GatewayTimezoneActivity) PhoneLauncher.follow(settings, 5000);
        Phone.until(() -> !zones.filterList.isEmpty(), null);
        zones.searchInput.setText("Paris");
        zones.applyFilter();
        Phone.until(() -> ((RecyclerView) zones.findViewById(R.id.view_timezone_list)).findViewHolderForAdapterPosition(0) != null, null);
        ((RecyclerView) zones.findViewById(R.id.view_timezone_list)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.lyt_set_timezone).performClick();
        confirmDialog(R.id.btn_set_timezone_confirm);
        Phone.until(() -> zones.selectedPosition == 0, null);
        String district;
        synchronized (cloud) {
            assertEquals("Europe/Paris", base.get("tzName").getAsString());
            district = base.get("tzDistrict").getAsString();
        }
        zones.finish();
        // back on the settings screen, which shows the new zone
        Phone.until(() -> {
            settings.onResumeWork();
            return district.equals(settings.timezoneView.getDescription().getText().toString());
        }, null);

        // rename, info, upgrade in the basic settings
        settings.findViewById(R.id.view_gateway_setting_basic).performClick();
        GatewayBasicSettingsActivity basic = (GatewayBasicSettingsActivity) PhoneLauncher.follow(settings, 5000);
        basic.renameView.performClick();
        Activity rename = PhoneLauncher.follow(basic, 5000);
        ((EditText) rename.findViewById(R.id.input_name)).setText("Hall gateway");
        rename.findViewById(R.id.btn_rename_confirm).performClick();
        Phone.until(() -> "Hall gateway".equals(DeviceManagerFacade.getInstance().getGateway(ID).getAlias())
                && DeviceManagerFacade.getInstance().getGateway(ID).getDetailFlag() == 2, null);

        basic.findViewById(R.id.view_dev_setting_base_info).performClick();
        GatewayInfoActivity info = (GatewayInfoActivity) PhoneLauncher.follow(basic, 5000);
        assertEquals("1.0.0", ((TallLabelView) info.findViewById(R.id.view_dev_base_info_firmware)).getDescription().getText().toString());
        info.finish();

        basic.updateView.performClick();
        confirmDialog(R.id.btn_update_confirm);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        Phone.until(() -> ShadowDialog.getLatestDialog() != upgrade, null);
        assertEquals(basic.getString(R.string.gateway_upgrade_success),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_description)).getText().toString());
        assertEquals("1.1.0", DeviceManagerFacade.getInstance().getGateway(ID).getFirmwareVer());

        basic.finish();

        // restart
        settings.findViewById(R.id.view_gateway_setting_restart).performClick();
        confirmDialog(R.id.label_dialog_ok);
        Phone.until(() -> !cloud.gateway.restarts.isEmpty(), null);

        // remove
        settings.findViewById(R.id.view_gateway_setting_basic).performClick();
        GatewayBasicSettingsActivity basic2 = (GatewayBasicSettingsActivity) PhoneLauncher.follow(settings, 5000);
        basic2.findViewById(R.id.view_dev_setting_remove).performClick();
        confirmDialog(R.id.label_dialog_ok);
        Phone.until(() -> basic2.isFinishing() && settings.isFinishing(), null);
        assertNull(DeviceManagerFacade.getInstance().getGateway(ID));
        synchronized (cloud) {
            assertTrue(cloud.accounts.get(Phone.USER).devices.isEmpty());
        }
    }
}
