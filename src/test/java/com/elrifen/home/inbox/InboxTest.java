package com.elrifen.home.inbox;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrifen.home.R;
import com.elrifen.home.model.EventMessage;
import com.elrifen.home.ui.auth.SignInActivity;
import com.elrifen.home.ui.auth.WelcomeSignInActivity;
import com.elrifen.home.ui.homepage.MainActivity;
import com.elrifen.home.ui.inbox.EventMessageActivity;
import com.elrifen.jni.inbox.InboxFragment;
import com.elrifen.stubs.CloudStandIn;
import com.elrifen.stubs.PhoneLauncher;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The inbox tab, a lock's and the account's event messages, from a signed-in main screen. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {
    static final String USER = "ann@example.com", PASSWORD = "Secret123";
    private CloudStandIn cloud;
    private final long now = System.currentTimeMillis() / 1000;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(PhoneLauncher.CLOUD_PORT);
    }

    @After
    public void tearDown() {
        PhoneLauncher.closeAll();
        cloud.stop();
    }

    /** A door lock of the account, with its details, as the device list and detail queries give it. */
    static JsonObject lock(String id, String name) {
        return JsonParser.parseString(String.format("{device:{deviceId:'%1$s',deviceType:2,mac:'AA:BB:CC:DD:EE:%1$s',"
                + "alias:'%2$s',conType:1,assocStatus:1},general:{deviceId:'%1$s',deviceType:2,master:'',mode:'K1',vendor:'kds'},"
                + "detail:{_id:'did-%1$s',deviceid:'%1$s',mac:'AA:BB:CC:DD:EE:%1$s',mode:'K1',type:2,vendor:'kds',"
                + "extend:{name:'%2$s'},ability:{}}}", id, name)).getAsJsonObject();
    }

    /** Signs in on the sign-in screen the launcher reaches, with the startup permissions granted. */
    static MainActivity signIn() throws Exception {
        Activity a = launch();
        if (a instanceof SignInActivity) {
            ((SignInActivity) a).usernameInput.setText(USER);
            ((SignInActivity) a).passwordInput.setText(PASSWORD);
            ((SignInActivity) a).loginButton.performClick();
        } else {
            // The app remembers the last account: its user only types the password again.
            ((WelcomeSignInActivity) a).passwordInput.setText(PASSWORD);
            ((WelcomeSignInActivity) a).loginButton.performClick();
        }
        long end = System.currentTimeMillis() + 30000;
        while (!(a instanceof MainActivity) && System.currentTimeMillis() < end) a = PhoneLauncher.follow(a, 5000);
        return (MainActivity) a;
    }

    /** Opens the app from the launcher, its user having granted what the startup step asks for. */
    static Activity launch() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT", "android.permission.POST_NOTIFICATIONS",
                "android.permission.NEARBY_WIFI_DEVICES");
        return PhoneLauncher.launchAndRoute(20000);
    }

    /** Lets the phone's clock run (delayed tasks, replies from the cloud) until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Taps the inbox tab and waits for its first load. */
    static InboxFragment openInboxTab(MainActivity main) throws InterruptedException {
        ((TabLayout) main.findViewById(R.id.lyt_tabs_main)).getTabAt(2).select();
        InboxFragment inbox = (InboxFragment) main.pagerAdapter.getItem(2);
        Object before = inbox.adapter.groups;
        waitFor(() -> inbox.adapter.groups != before && !inbox.refreshLayout.isRefreshing());
        return inbox;
    }

    static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static EventMessageActivity following(Activity from) throws InterruptedException {
        return (EventMessageActivity) PhoneLauncher.follow(from, 5000);
    }

    /** Waits for the screen's first load to replace the cached rows it opened with. */
    static void waitLoaded(EventMessageActivity screen) throws InterruptedException {
        Object before = screen.adapter.messages;
        waitFor(() -> screen.adapter.messages != before && !screen.loading2);
    }

    static long shown(EventMessageActivity screen) {
        return screen.adapter.messages.stream().filter(m -> !m.isHead()).count();
    }

    @Test
    public void inboxTabShowsOneCardPerLockWithEventsAndItsNewestTime() throws Exception {
        cloud.addAccount(USER, PASSWORD).devices.addAll(List.of(lock("L1", "Front door"), lock("L2", "Back door"), lock("L3", "Garage")));
        cloud.inbox.addDeviceEvent("L1", 12, "Opened with PIN", now - 90000);
        cloud.inbox.addDeviceEvent("L1", 9, "Opened by hand", now - 3600);
        cloud.inbox.addDeviceEvent("L3", 104, "Lock broken", now - 7200);

        InboxFragment inbox = openInboxTab(signIn());

        // L2 has no events, so no card.
        assertEquals(List.of("did-L1", "did-L3"), List.copyOf(inbox.adapter.groups.keySet()));
        RecyclerView list = inbox.getView().findViewById(R.id.view_message_list);
        View card = row(list, 0);
        assertEquals("Front door", ((TextView) card.findViewById(R.id.txt_device_name)).getText().toString());
        assertEquals(new EventMessage(now - 3600).showEventTime(),
                ((TextView) card.findViewById(R.id.txt_device_event_time)).getText().toString());
    }

    @Test
    public void emptyInboxShowsTheEmptyHint() throws Exception {
        cloud.addAccount(USER, PASSWORD).devices.add(lock("L1", "Front door"));

        InboxFragment inbox = openInboxTab(signIn());

        assertTrue(inbox.adapter.groups.isEmpty());
        assertEquals(1, inbox.adapter.getItemCount());
        assertNull(row(inbox.getView().findViewById(R.id.view_message_list), 0).findViewById(R.id.txt_device_name));
    }

    @Test
    public void lockCardOpensItsMessagesByDayAndRefreshBringsNewOnes() throws Exception {
        cloud.addAccount(USER, PASSWORD).devices.add(lock("L1", "Front door"));
        cloud.inbox.addDeviceEvent("L1", 12, "Opened with PIN", now - 2 * 86400);
        cloud.inbox.addDeviceEvent("L1", 9, "Opened by hand", now - 2 * 86400 + 60);
        cloud.inbox.addDeviceEvent("L1", 104, "Lock broken", now - 60);
        InboxFragment inbox = openInboxTab(signIn());

        row(inbox.getView().findViewById(R.id.view_message_list), 0).findViewById(R.id.view_inbox_message_card).performClick();
        EventMessageActivity screen = following(inbox.getActivity());
        waitLoaded(screen);

        assertEquals("Front door", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        // Newest first, a header before each day: [day, broken, day, by hand, PIN].
        List<EventMessage> rows = screen.adapter.messages;
        assertEquals(5, rows.size());
        assertTrue(rows.get(0).isHead() && rows.get(2).isHead());
        assertEquals("Lock broken", rows.get(1).getBody());
        assertEquals("Opened with PIN", rows.get(4).getBody());
        RecyclerView list = screen.findViewById(R.id.view_message_list);
        assertEquals(rows.get(0).showHeaderTime(), ((TextView) row(list, 0).findViewById(R.id.txt_message_time)).getText().toString());

        // A pull on the list reloads it from the cloud.
        cloud.inbox.addDeviceEvent("L1", 10, "Opened with fingerprint", now);
        pullDown(screen.findViewById(R.id.view_message_refresh));
        waitFor(() -> shown(screen) == 4 && !screen.refreshLayout.isRefreshing());
        assertEquals("Opened with fingerprint", screen.adapter.messages.get(1).getBody());
    }

    /** A finger drags the list down from its top and lets go. */
    static void pullDown(SwipeRefreshLayout layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        for (int y = 120; y <= 1100; y += 20)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 200, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 200, 1100, 0));
    }

    @Test
    public void scrollingToTheEndLoadsPagesUntilTheLastOne() throws Exception {
        cloud.addAccount(USER, PASSWORD).devices.add(lock("L1", "Front door"));
        for (int i = 0; i < 25; i++) cloud.inbox.addDeviceEvent("L1", 12, "Opened with PIN #" + i, now - i * 600);
        InboxFragment inbox = openInboxTab(signIn());
        row(inbox.getView().findViewById(R.id.view_message_list), 0).findViewById(R.id.view_inbox_message_card).performClick();
        EventMessageActivity screen = following(inbox.getActivity());
        waitLoaded(screen);
        RecyclerView list = screen.findViewById(R.id.view_message_list);

        assertEquals(10, shown(screen));
        for (long expected : new long[]{20, 25}) {
            list.smoothScrollToPosition(screen.adapter.getItemCount() - 1);
            waitFor(() -> shown(screen) == expected && !screen.loading2);
        }
        // The short last page shows the end marker, and scrolling asks for nothing more.
        assertEquals(2, screen.adapter.footerState);
        list.smoothScrollToPosition(screen.adapter.getItemCount() - 1);
        waitFor(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        assertFalse(screen.loading2);
        assertEquals(25, shown(screen));
        assertEquals("Opened with PIN #24", screen.adapter.messages.get(screen.adapter.messages.size() - 1).getBody());
    }

    @Test
    public void accountMessagesMenuOnTheInboxTabListsTheAccountsMessages() throws Exception {
        cloud.addAccount(USER, PASSWORD);
        cloud.inbox.addAccountEvent(USER, 1, "Signed in on another phone", now - 60);
        MainActivity main = signIn();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar_main)).getMenu();
        assertFalse(menu.findItem(R.id.menu_account_message).isVisible());
        openInboxTab(main);
        waitFor(() -> menu.findItem(R.id.menu_account_message).isVisible());

        menu.performIdentifierAction(R.id.menu_account_message, 0);
        EventMessageActivity screen = following(main);
        waitLoaded(screen);

        assertEquals(main.getString(R.string.account_message_title), ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(2, screen.adapter.messages.size());
        assertEquals("Signed in on another phone", screen.adapter.messages.get(1).getBody());
    }
}
