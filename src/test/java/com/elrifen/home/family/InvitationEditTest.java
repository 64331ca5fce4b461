package com.elrifen.home.family;

import android.app.Activity;

import com.elrifen.home.R;
import com.elrifen.home.ui.family.MemberProfileActivity;
import com.elrifen.home.ui.sharedkey.InvitationEditActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 8: a shared key in use, edited from the member's profile: each change is saved in the cloud at once,
 *  and the profile shows the edited key on return. */
@RunWith(RobolectricTestRunner.class)
public class InvitationEditTest extends FamilyLockBase {

    @Test
    public void disablingAndRaisingTheLevelAreSavedAtOnce() throws Exception {
        JsonObject key = Family.addShare(cloud, Family.addMember(cloud, "Alice"), "L1", 2, 1);
        Activity profile = MemberProfileTest.openProfile(cloud, "Alice");
        Family.click(profile.findViewById(R.id.img_member_shared_key_setting));
        InvitationEditActivity edit = (InvitationEditActivity) Family.next(profile);

        edit.enableSwitch.tailSwitch.performClick();
        Family.await("the key disabled", () -> !saved(key).get("enable").getAsBoolean() && !edit.enableSwitch.tailSwitch.isChecked());

        Family.click(edit.findViewById(R.id.lyt_invitation_level_card));
        Activity level = Family.next(edit);
        Family.click(level.findViewById(R.id.lyt_permission_1_card));
        Family.click(level.findViewById(R.id.btn_permission_confirm));
        Family.returnResult(edit, level);
        Family.await("the family level", () -> saved(key).get("level").getAsInt() == 1 && Family.text(edit, R.id.txt_invitation_level).equals("Family"));

        edit.onBackPressed();
        assertTrue(edit.isFinishing());
        Family.returnResult(profile, edit);
        assertTrue(Family.shows(profile, "Disabled by the owner"));
        assertTrue(Family.shows(profile, "Family"));
        assertEquals(1, ((MemberProfileActivity) profile).member.getSharedKeys().size()); // the edited key took the old one's place
    }

    /** The key as the cloud holds it. */
    private JsonObject saved(JsonObject key) {
        synchronized (cloud) {
            return cloud.family.shares.stream().filter(k -> k.get("kid").equals(key.get("kid"))).findFirst().get().deepCopy();
        }
    }
}
