package com.elrifen.home.gateway;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.model.DeviceType;
import com.elrifen.home.ui.add.gateway.AddGatewayActivity;
import com.elrifen.home.ui.gateway.GatewaySettingsActivity;
import com.elrifen.home.ui.gateway.SubdeviceAssignedSuccessActivity;
import com.elrifen.home.ui.gateway.SubdeviceOwnershipActivity;
import com.elrifen.home.ui.gateway.SubdeviceOwnershipAdapter;
import com.elrifen.home.ui.gateway.SubdeviceSimpleListActivity;
import com.elrifen.home.ui.homepage.MainActivity;
import com.elrifen.jni.binding2.PreparePowerOnFragment;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.stubs.CloudStandIn;
import com.elrifen.stubs.GatewayArea;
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

/** The locks of a gateway: its list, unassign, assign, and a lock's own gateway. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GifStandIn.class, instrumentedPackages = "pl.droidsonroids.gif")
public class SubdevicesTest {
    private static final String GW = "WB2C0FFEE0000001", LOCK = "LOCK000000000001";
    private CloudStandIn cloud;
    private JsonObject lock;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(PhoneLauncher.CLOUD_PORT);
        lock = Phone.lock(LOCK);
    }

    @After
    public void tearDown() {
        PhoneLauncher.closeAll();
        Phone.newProcess(null);
        cloud.stop();
    }

    private String master() {
        synchronized (cloud) {
            JsonObject general = lock.getAsJsonObject("general");
            return general.has("master") && !general.get("master").isJsonNull() ? general.get("master").getAsString() : null;
        }
    }

    /** Picks an item of the row menu that the list shows. */
    private static void menu(int item) throws InterruptedException {
        Phone.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), null);
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView items = d.findViewById(R.id.view_bottom_menu_list);
        Phone.until(() -> items.findViewHolderForAdapterPosition(item) != null, null);
        items.findViewHolderForAdapterPosition(item).itemView.findViewById(R.id.view_bottom_menu_label).performClick();
    }

    private static RecyclerView.ViewHolder row(Activity a, int list) throws InterruptedException {
        RecyclerView rows = a.findViewById(list);
        Phone.until(() -> rows.findViewHolderForAdapterPosition(0) != null, null);
        return rows.findViewHolderForAdapterPosition(0);
    }

    @Test
    public void locksOfAGateway() throws Exception {
        lock.getAsJsonObject("general").addProperty("master", GW);
        GatewaySettingsActivity settings = Phone.openGateway(Phone.signIn(cloud, lock, GatewayArea.record(GW, "WB2")), GW);

        // the list holds the lock; its menu takes it off the gateway
        settings.subdevicesView.performClick();
        SubdeviceSimpleListActivity list = (SubdeviceSimpleListActivity) PhoneLauncher.follow(settings, 5000);
        row(list, R.id.view_subdevice_list).itemView.findViewById(R.id.img_dev_menu).performClick();
        menu(1);
        Phone.until(() -> master() == null && list.devices.isEmpty(), null);

        // the empty list assigns it again
        row(list, R.id.view_subdevice_list).itemView.findViewById(R.id.btn_add_device).performClick();
        Activity assign = PhoneLauncher.follow(list, 5000);
        Phone.until(() -> assign.findViewById(R.id.btn_subdevice_assign_confirm) != null, null);
        assign.findViewById(R.id.btn_subdevice_assign_confirm).performClick();
        Activity done = PhoneLauncher.follow(assign, 5000);
        assertTrue(done instanceof SubdeviceAssignedSuccessActivity);
        assertEquals(GW, master());
        done.findViewById(R.id.btn_subdevice_assigned_finish).performClick();
        list.finish();

        // the lock's gateway: unbind, then bind to a gateway of the list
        settings.subdevicesView.performClick();
        SubdeviceSimpleListActivity list2 = (SubdeviceSimpleListActivity) PhoneLauncher.follow(settings, 5000);
        row(list2, R.id.view_subdevice_list).itemView.findViewById(R.id.img_dev_menu).performClick();
        menu(0);
        SubdeviceOwnershipActivity owner = (SubdeviceOwnershipActivity) PhoneLauncher.follow(list2, 5000);
        row(owner, R.id.view_subdevice_ownership).itemView.findViewById(R.id.view_device_unbind).performClick();
        RecyclerView rows = owner.findViewById(R.id.view_subdevice_ownership);
        Phone.until(() -> master() == null && rows.findViewHolderForAdapterPosition(0) instanceof SubdeviceOwnershipAdapter.BindDeviceViewHolder, null);
        ((SubdeviceOwnershipAdapter.BindDeviceViewHolder) rows.findViewHolderForAdapterPosition(0)).bindButton.performClick();
        Activity gateways = PhoneLauncher.follow(owner, 5000);
        gateways.findViewById(R.id.btn_gateway_bind).performClick();
        Phone.until(gateways::isFinishing, null);
        assertEquals(GW, master());
        assertEquals(GW, DeviceManagerFacade.getInstance().getDeviceList().getAssignedMasterID(LOCK));
    }

    @Test
    public void aLockWithoutAGatewayOffersToAddOne() throws Exception {
        MainActivity main = Phone.signIn(cloud, lock);
        // the lock's settings open its gateway screen so
        Intent intent = new Intent(main, SubdeviceOwnershipActivity.class)
                .putExtra("DeviceType", DeviceType.DOOR_LOCK.toValue()).putExtra("DeviceID", LOCK).putExtra("IsShared", false);
        Activity owner = PhoneLauncher.start(intent);
        row(owner, R.id.view_subdevice_ownership).itemView.findViewById(R.id.btn_add_device).performClick();
        Intent add = shadowOf(owner).peekNextStartedActivityForResult().intent;
        assertEquals(10016, shadowOf(owner).peekNextStartedActivityForResult().requestCode);
        assertTrue(add.getBooleanExtra("ComeFromSubdevice", false));
        AddGatewayActivity a = (AddGatewayActivity) PhoneLauncher.follow(owner, 5000);
        Phone.shown(a, PreparePowerOnFragment.class, null);
        assertFalse(a.isFinishing());
    }
}
