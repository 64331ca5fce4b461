package com.elrifen.home.family;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.ui.family.MemberProfileActivity;
import com.elrifen.home.ui.sharedkey.InvitationEditActivity;
import com.elrifen.jni.helpers.ApiHolder;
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

    /** Alice holds two keys of the lock; after one is edited the lock's card still lists both. */
    @Test
    public void editingOneOfTwoKeysOfALockKeepsTheOther() throws Exception {
        String alice = Family.addMember(cloud, "Alice");
        JsonObject key = Family.addShare(cloud, alice, "L1", 2, 1);
        JsonObject second = Family.addShare(cloud, alice, "L1", 2, 1);
        synchronized (cloud) {
            second.addProperty("kid", "k-" + alice + "-2");
        }
        ApiHolder.getAccountDao().deleteAll(); // a fresh phone, as the device tests sign in: the other case of this JVM left its account stored
        Activity profile = MemberProfileTest.openProfile(cloud, "Alice");
        Family.click(profile.findViewById(R.id.img_member_shared_key_setting));
        InvitationEditActivity edit = (InvitationEditActivity) Family.next(profile);

        edit.enableSwitch.tailSwitch.performClick();
        Family.await("the key disabled", () -> !saved(key).get("enable").getAsBoolean() && !edit.sharedKey.isEnable()); // saved, and the reply back on the screen
        edit.onBackPressed();
        Family.returnResult(profile, edit);
        assertEquals(2, ((RecyclerView) profile.findViewById(R.id.view_member_device_shared_keys)).getAdapter().getItemCount());
        assertTrue(Family.shows(profile, "Disabled by the owner"));
        assertTrue(Family.shows(profile, "In use")); // the other key
    }

    /** The key as the cloud holds it. */
    private JsonObject saved(JsonObject key) {
        synchronized (cloud) {
            return cloud.family.shares.stream().filter(k -> k.get("kid").equals(key.get("kid"))).findFirst().get().deepCopy();
        }
    }
}
