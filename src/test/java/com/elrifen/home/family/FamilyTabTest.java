package com.elrifen.home.family;

import android.app.Activity;

import com.elrifen.home.R;
import com.elrifen.home.widget.AlfredViewPager;
import com.elrifen.jni.event.RefreshDevicesEvent;
import com.elrifen.stubs.CloudStandIn;
import com.elrifen.stubs.PhoneLauncher;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the family tab lists the account's members and reloads them when the devices change. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTabTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception { cloud = CloudStandIn.start(PhoneLauncher.CLOUD_PORT); }

    @After
    public void tearDown() { PhoneLauncher.closeAll(); cloud.stop(); }

    @Test
    public void familyTabListsMembersAndReloadsOnRefreshEvent() throws Exception {
        cloud.addAccount(Family.USER, Family.PASSWORD);
        Family.addLock(cloud, "L1", "Front door", new int[]{0, 1}, new int[]{4, 2});
        Family.addMember(cloud, "Alice", "d-L1/0/1", "d-L1/4/2");
        Activity main = Family.signIn(cloud);
        ((AlfredViewPager) main.findViewById(R.id.view_pager_main)).setCurrentItem(1);
        Family.await("Alice on the family tab", () -> Family.shows(main, "Alice"));

        Family.addMember(cloud, "Bob");
        EventBus.getDefault().post(new RefreshDevicesEvent());
        Family.await("Bob after the refresh event", () -> Family.shows(main, "Bob"));
    }
}
