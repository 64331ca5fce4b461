package com.elrifen.home.family;

import android.app.Activity;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrifen.home.R;
import com.elrifen.home.ui.family.MemberProfileActivity;
import com.elrifen.home.widget.AlfredViewPager;
import com.elrifen.jni.event.RefreshDevicesEvent;
import com.elrifen.stubs.CloudStandIn;
import com.elrifen.stubs.PhoneLauncher;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 4: a member's profile, opened from the family tab, shows the member's keys per lock and changes them. */
@RunWith(RobolectricTestRunner.class)
public class MemberProfileTest extends FamilyLockBase {

    static Activity openProfile(CloudStandIn cloud, String name) throws Exception {
        Activity main = Family.signIn(cloud);
        ((AlfredViewPager) main.findViewById(R.id.view_pager_main)).setCurrentItem(1);
        // The tab of an earlier test's app has had its first view: the list reloads as devices change.
        EventBus.getDefault().post(new RefreshDevicesEvent());
        // A tap while the list refreshes is ignored.
        SwipeRefreshLayout refresh = main.findViewById(R.id.view_family_refresh);
        Family.await("the member", () -> Family.shows(main, name) && !refresh.isRefreshing());
        Family.click(main.findViewById(R.id.view_family_member_card));
        Activity profile = PhoneLauncher.follow(main, 5000);
        assertEquals(MemberProfileActivity.class, profile.getClass());
        Family.await("the lock card", () -> Family.shows(profile, "Front door"));
        return profile;
    }

    @Test
    public void pinUnassignedInEditModeLeavesTheMember() throws Exception {
        Family.addMember(cloud, "Alice", "d-L1/0/1");
        Activity profile = openProfile(cloud, "Alice");
        assertEquals("1", Family.text(profile, R.id.txt_member_pin_key_num));

        Family.click(profile.findViewById(R.id.img_member_device_edit));
        Family.await("the unassign button", () -> profile.findViewById(R.id.img_member_key_unassign).isShown());
        Family.click(profile.findViewById(R.id.img_member_key_unassign));
        Family.click(profile.findViewById(com.google.android.material.R.id.snackbar_action));

        Family.await("the PIN to leave Alice", () -> {
            synchronized (cloud) {
                return cloud.family.persons.get(Family.USER).get(0).getAsJsonArray("keys").size() == 0;
            }
        });
    }
}
