package com.elrifen.home.family;

import android.app.Activity;
import android.content.Intent;

import com.elrifen.home.R;
import com.elrifen.stubs.FamilyArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: an invitation whose link lapsed shows as expired on the profile; tapping it sends a new link. */
@RunWith(RobolectricTestRunner.class)
public class LapsedSharedKeyTest extends FamilyLockBase {

    @Test
    public void lapsedSharedKeyShowsExpiredAndIsSentAgainWithANewLink() throws Exception {
        String alice = Family.addMember(cloud, "Alice");
        Family.addShare(cloud, alice, "L1", 0, 30);
        Activity profile = MemberProfileTest.openProfile(cloud, "Alice");
        assertTrue(Family.shows(profile, "Invitation expired"));

        Family.click(profile.findViewById(R.id.lyt_member_shared_key));
        Family.await("the share chooser", () -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        synchronized (cloud) {
            String url = cloud.family.shares.get(0).get("url").getAsString();
            assertTrue(text.contains(url));
            assertNotEquals(FamilyArea.LINK + "t" + alice, url);
        }
        Family.await("the key pending again", () -> Family.shows(profile, "Invitation sent"));
    }
}
