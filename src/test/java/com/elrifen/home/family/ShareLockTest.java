package com.elrifen.home.family;

import android.app.Activity;
import android.content.Intent;

import com.elrifen.home.R;
import com.elrifen.home.ui.family.FamilyMemberToShareActivity;
import com.elrifen.home.ui.sharedkey.InvitationCreateActivity;
import com.elrifen.stubs.PhoneLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: sharing a lock from its screen: the members with the state of their key for it; a lapsed key is
 *  sent again with a new link, a member without a key gets a new invitation. */
@RunWith(RobolectricTestRunner.class)
public class ShareLockTest extends FamilyLockBase {

    @Test
    public void lapsedKeyIsSentAgainAndAMemberWithoutOneIsInvited() throws Exception {
        Family.addMember(cloud, "Alice");
        String bob = Family.addMember(cloud, "Bob");
        Family.addShare(cloud, bob, "L1", 0, 30);
        Activity main = Family.signIn(cloud);
        Family.await("the lock", () -> Family.withText(main.getWindow().getDecorView(), "Front door") != null);
        Family.click(Family.withText(main.getWindow().getDecorView(), "Front door"));
        Activity lock = PhoneLauncher.follow(main, 5000);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3)); // taps soon after a lock operation are ignored
        Family.click(lock.findViewById(R.id.btn_dev_share));
        Activity share = PhoneLauncher.follow(lock, 5000);
        assertEquals(FamilyMemberToShareActivity.class, share.getClass());
        Family.await("the members", () -> Family.shows(share, "Alice") && Family.shows(share, "Invitation expired"));

        Family.click(Family.withText(share.getWindow().getDecorView(), "Bob"));
        Family.await("the key pending again", () -> Family.shows(share, "Invitation sent"));
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        synchronized (cloud) {
            String url = cloud.family.shares.get(0).get("url").getAsString();
            assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(url));
        }

        Family.click(Family.withText(share.getWindow().getDecorView(), "Alice"));
        Intent invite = shadowOf(share).getNextStartedActivity();
        assertEquals(InvitationCreateActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("m-Alice", invite.getStringExtra("PersonId"));
    }
}
