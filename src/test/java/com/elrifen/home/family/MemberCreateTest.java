package com.elrifen.home.family;

import android.app.Activity;
import android.widget.EditText;

import com.elrifen.home.R;
import com.elrifen.home.ui.family.MemberAssignKeysActivity;
import com.elrifen.home.widget.AlfredViewPager;
import com.elrifen.stubs.CloudStandIn;
import com.elrifen.stubs.PhoneLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 2: a member added from the empty family tab is created in the cloud and goes on to key assignment. */
@RunWith(RobolectricTestRunner.class)
public class MemberCreateTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception { cloud = CloudStandIn.start(PhoneLauncher.CLOUD_PORT); }

    @After
    public void tearDown() { PhoneLauncher.closeAll(); cloud.stop(); }

    @Test
    public void memberAddedFromEmptyTabIsCreatedThenAssignedKeys() throws Exception {
        Activity main = Family.signIn(cloud);
        ((AlfredViewPager) main.findViewById(R.id.view_pager_main)).setCurrentItem(1);
        Family.await("the empty family row", () -> main.findViewById(R.id.btn_add_member) != null
                && main.findViewById(R.id.btn_add_member).isShown());
        Family.click(main.findViewById(R.id.btn_add_member));
        Activity create = PhoneLauncher.follow(main, 5000);
        ((EditText) create.findViewById(R.id.input_family_member_name)).setText("  Carol ");
        Family.click(create.findViewById(R.id.btn_input_family_member_next));
        Activity assign = PhoneLauncher.follow(create, 10000);

        assertEquals(MemberAssignKeysActivity.class, assign.getClass());
        Family.await("the assign tips", () -> Family.shows(assign, "Carol"));
        synchronized (cloud) {
            assertEquals("Carol", cloud.family.persons.get(Family.USER).get(0).get("name").getAsString());
        }
    }
}
