package com.elrifen.home.family;

import android.app.Activity;
import android.widget.EditText;

import com.elrifen.home.R;
import com.elrifen.stubs.CloudStandIn;
import com.elrifen.stubs.PhoneLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: a member renamed from the profile's edit menu, then removed; the family tab follows. */
@RunWith(RobolectricTestRunner.class)
public class MemberEditTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(PhoneLauncher.CLOUD_PORT);
        cloud.addAccount(Family.USER, Family.PASSWORD);
        Family.addLock(cloud, "L1", "Front door", new int[]{0, 1});
    }

    @After
    public void tearDown() { PhoneLauncher.closeAll(); cloud.stop(); }

    @Test
    public void memberRenamedThenRemoved() throws Exception {
        Family.addMember(cloud, "Alice");
        Activity profile = MemberProfileTest.openProfile(cloud, "Alice");
        shadowOf(profile).clickMenuItem(R.id.menu_item_edit);
        Activity edit = Family.next(profile);
        EditText name = edit.findViewById(R.id.input_family_member_name);
        name.setText("Alicia");
        Family.click(edit.findViewById(R.id.btn_member_profile_edit_confirm));
        Family.await("the new name", () -> {
            synchronized (cloud) {
                return cloud.family.persons.get(Family.USER).get(0).get("name").getAsString().equals("Alicia");
            }
        });

        Family.click(edit.findViewById(R.id.view_member_remove));
        Family.click(ShadowDialog.getLatestDialog().findViewById(R.id.label_dialog_ok));
        Family.await("the member gone", () -> {
            synchronized (cloud) {
                return cloud.family.persons.get(Family.USER).isEmpty();
            }
        });
        Family.await("the profile closed", profile::isFinishing);
    }
}
