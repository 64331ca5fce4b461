package com.elrifen.home.family;

import android.app.Activity;
import android.widget.EditText;

import com.elrifen.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Job 5: a member renamed from the profile's edit menu, then removed; the family tab follows. */
@RunWith(RobolectricTestRunner.class)
public class MemberEditTest extends FamilyLockBase {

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
