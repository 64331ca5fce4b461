package com.elrifen.home.devices;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrifen.home.R;
import com.elrifen.stubs.LockStandIn;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 5: the records screen reads the lock, uploads what the cloud lacks, pages the cloud log
 *  and refreshes. A phone screen of common height, so the list scrolls. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RecordsTest extends Phone {

    @Test
    public void readsTheLockUploadsNewRecordsPagesAndRefreshes() throws Exception {
        LockStandIn lock = lock("Front door", "C4:7F:51:00:05:01");
        List<JsonObject> log = cloud.device.logs.computeIfAbsent(lock.did, k -> new ArrayList<>());
        for (int i = 25; i > 0; i--) { // uploaded earlier, an hour apart
            JsonObject r = new JsonObject();
            r.addProperty("lockevent", 1);
            r.addProperty("time", lock.clock() - i * 3600L);
            r.addProperty("type", 0);
            r.addProperty("index", i);
            log.add(r);
        }
        lock.apply(0x02, new byte[]{0, 4, 0}); // opened and closed at the door since
        lock.apply(0x02, new byte[]{1, 4, 0});
        Activity main = signIn("Front door");

        tap(row(main, "Front door").findViewById(R.id.btn_dev_record));
        Activity screen = nextScreen();
        RecyclerView list = screen.findViewById(R.id.view_record_list);
        await("the request to connect", 10000, () -> dialogText().contains(string(R.string.ble_connect_request_title)));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.label_dialog_ok));
        // The lock's two records join the cloud's first page and are uploaded.
        await("the lock's records uploaded", 20000, () -> log.size() == 27 && list.getAdapter().getItemCount() == 22 + 1);
        assertFalse(shows(list, string(R.string.device_records_action_unknwon))); // the app's operations read as such

        list.smoothScrollToPosition(22);
        await("the next page", 10000, () -> list.getAdapter().getItemCount() == 27 + 1);

        SwipeRefreshLayout refresh = screen.findViewById(R.id.view_record_refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        await("the first page again", 10000, () -> list.getAdapter().getItemCount() == 20 + 1);
        assertEquals(2, lock.commands.size());
    }
}
