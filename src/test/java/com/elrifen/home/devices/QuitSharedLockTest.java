package com.elrifen.home.devices;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.elrifen.home.R;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.stubs.LockStandIn;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Job 7: leaving a shared lock, from the list when its host deleted the key, and from its settings. */
@RunWith(RobolectricTestRunner.class)
public class QuitSharedLockTest extends Phone {

    @Test
    public void quitsASharedLockFromTheList() throws Exception {
        lock("Front door", "C4:7F:51:00:07:01");
        LockStandIn beach = sharedLock("Beach house", "C4:7F:51:00:07:02", System.currentTimeMillis() / 1000 + 86400);
        for (JsonObject d : account.devices) // the host deleted the key
            if (d.has("detail") && d.getAsJsonObject("detail").get("_id").getAsString().equals(beach.did))
                d.getAsJsonObject("detail").getAsJsonObject("extend").getAsJsonObject("sharekey").addProperty("state", 3);
        Activity main = signIn("Beach house");
        assertEquals(string(R.string.shared_key_host_delete), text(row(main, "Beach house"), R.id.txt_dev_status));

        View remove = row(main, "Beach house").findViewById(R.id.img_dev_deleted);
        assertEquals(View.VISIBLE, remove.getVisibility());
        tap(remove);
        await("the shared lock gone", 10000, () -> row(main, "Beach house") == null);
        assertNotNull(row(main, "Front door"));
        assertEquals(1, account.devices.size());
    }

    @Test
    public void quitsASharedLockFromItsBasicSettings() throws Exception {
        LockStandIn beach = sharedLock("Beach house", "C4:7F:51:00:07:03", System.currentTimeMillis() / 1000 + 86400);
        Activity main = signIn("Beach house");
        tap(row(main, "Beach house").findViewById(R.id.view_device_card));
        Activity basic = LockSettingsTest.open(nextScreen(), R.id.btn_dev_setting); // a guest's settings are the basic ones
        tap(basic.findViewById(R.id.view_dev_setting_remove));
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.label_dialog_ok).performClick();
        await("the shared lock gone", 10000, () -> account.devices.isEmpty()
                && DeviceManagerFacade.getInstance().getLock(beach.did) == null && basic.isFinishing());
    }
}
