package com.elrifen.home.family;

import android.app.Activity;
import android.content.Intent;

import com.elrifen.home.R;
import com.elrifen.stubs.CloudStandIn;
import com.elrifen.stubs.FamilyArea;
import com.elrifen.stubs.PhoneLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: an invitation whose link lapsed shows as expired on the profile; tapping it sends a new link. */
@RunWith(RobolectricTestRunner.class)
public class LapsedSharedKeyTest {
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
