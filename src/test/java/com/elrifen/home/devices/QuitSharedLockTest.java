package com.elrifen.home.devices;

import android.app.Activity;
import android.view.View;

import com.elrifen.home.R;
import com.elrifen.stubs.LockStandIn;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Job 7: leaving a lock whose host deleted the user's key. */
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
}
