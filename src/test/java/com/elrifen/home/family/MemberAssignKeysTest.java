package com.elrifen.home.family;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;
import com.elrifen.home.ui.family.MemberAssignKeysActivity;
import com.elrifen.home.ui.kdslock.KdsLockKeyChoiceActivity;
import com.elrifen.home.widget.AlfredViewPager;
import com.elrifen.stubs.CloudStandIn;
import com.elrifen.stubs.PhoneLauncher;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** Job 3: a PIN another member holds is chosen for a new member; confirming moves it in the cloud. */
@RunWith(RobolectricTestRunner.class)
public class MemberAssignKeysTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception { cloud = CloudStandIn.start(PhoneLauncher.CLOUD_PORT); }

    @After
    public void tearDown() { PhoneLauncher.closeAll(); cloud.stop(); }

    @Test
    public void pinTakenFromAnotherMemberIsAssignedOnConfirm() throws Exception {
        cloud.addAccount(Family.USER, Family.PASSWORD);
        Family.addLock(cloud, "L1", "Front door", new int[]{0, 1}, new int[]{0, 2});
        Family.addMember(cloud, "Bob", "d-L1/0/1");
        String alice = Family.addMember(cloud, "Alice");
        Activity main = Family.signIn(cloud);
        ((AlfredViewPager) main.findViewById(R.id.view_pager_main)).setCurrentItem(1);
        Family.await("the members", () -> Family.shows(main, "Alice"));

        Intent intent = new Intent(main, MemberAssignKeysActivity.class).putExtra("PersonID", alice);
        Activity assign = PhoneLauncher.start(intent);
        Family.await("the lock card", () -> Family.shows(assign, "Front door"));
        Family.click(assign.findViewById(R.id.img_member_pin_key_assign));
        Activity choice = Family.next(assign);
        assertEquals(KdsLockKeyChoiceActivity.class, choice.getClass());
        Family.await("Bob's PIN", () -> Family.shows(choice, "Bob"));
        Family.click(choice.findViewById(R.id.view_lock_key_choice_card));
        // Bob holds it: the warning asks first.
        Family.click(ShadowDialog.getLatestDialog().findViewById(R.id.label_dialog_ok));
        assertEquals("1 selected", ((Toolbar) choice.findViewById(R.id.toolbar_main)).getMenu().findItem(R.id.menu_item_counts).getTitle().toString());
        Family.click(choice.findViewById(R.id.btn_lock_key_choice_confirm));
        Family.returnResult(assign, choice);
        Family.click(assign.findViewById(R.id.btn_member_assign_keys_confirm));

        Family.await("the assign screen to close", assign::isFinishing);
        synchronized (cloud) {
            JsonObject bob = cloud.family.persons.get(Family.USER).get(0), a = cloud.family.persons.get(Family.USER).get(1);
            assertEquals(0, bob.getAsJsonArray("keys").size());
            assertEquals(1, a.getAsJsonArray("keys").size());
            assertEquals(1, a.getAsJsonArray("keys").get(0).getAsJsonObject().get("index").getAsInt());
        }
    }
}
