package com.elrifen.home.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;
import com.elrifen.home.ui.add.AddDeviceActivity;
import com.elrifen.home.ui.family.MemberCreateActivity;
import com.elrifen.home.ui.homepage.MainActivity;
import com.elrifen.home.ui.inbox.EventMessageActivity;
import com.elrifen.jni.devicelist.DeviceListFragment;
import com.elrifen.jni.family.FamilyTabFragment;
import com.elrifen.jni.inbox.InboxFragment;
import com.elrifen.jni.profile.ProfileFragment;
import com.elrifen.stubs.PhoneLauncher;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the main screen's four tabs, the menu item of each, and leaving with back pressed twice. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AuthTestBase {

    @Test
    public void tabsShowTheirPagesAndMenusOpenTheirScreensAndBackTwiceExits() throws Exception {
        MainActivity main = (MainActivity) launchAndSignIn();
        TabLayout tabs = main.findViewById(R.id.lyt_tabs_main);
        Class<?>[] pages = {DeviceListFragment.class, FamilyTabFragment.class, InboxFragment.class, ProfileFragment.class};
        int[] items = {R.id.main_add_device, R.id.main_add_member, R.id.menu_account_message};
        Class<?>[] screens = {AddDeviceActivity.class, MemberCreateActivity.class, EventMessageActivity.class};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            tabs.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(pages[i].isInstance(main.pagerAdapter.getItem(i)) && main.pagerAdapter.getItem(i).isResumed());
            main.invalidateOptionsMenu();
            shadowOf(Looper.getMainLooper()).idle();
            Menu menu = ((Toolbar) main.findViewById(R.id.toolbar_main)).getMenu();
            for (int j = 0; j < 3; j++) assertEquals(i == j, menu.findItem(items[j]).isVisible());
            if (i == 3) break;
            menu.performIdentifierAction(items[i], 0);
            Activity screen = PhoneLauncher.follow(main, 20000);
            assertSame(screens[i], screen.getClass());
            screen.finish();
            shadowOf(Looper.getMainLooper()).idle();
        }

        main.onBackPressed();
        assertEquals(0, exitStatus(main::onBackPressed));
    }

    @Test
    public void restartRequestToTheRunningMainScreenStartsTheAppAnew() throws Exception {
        MainActivity main = (MainActivity) launchAndSignIn();
        controllerOf(main).newIntent(new Intent(main, MainActivity.class).putExtra("Restart", true));

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent launcher = main.getPackageManager().getLaunchIntentForPackage(main.getPackageName());
        assertNotNull("nothing started", next);
        assertEquals(launcher.getComponent(), next.getComponent());
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(newTask, next.getFlags() & newTask);
        assertTrue(main.isFinishing());
    }

    /** Runs the action and returns the status it passed to System.exit, or -1. */
    static int exitStatus(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            action.run();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        return status[0];
    }
}
