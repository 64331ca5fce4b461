package com.elrifen.home.family;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elrifen.home.R;
import com.elrifen.home.ui.sharedkey.SharedKeysActivity;
import com.elrifen.stubs.CloudStandIn;
import com.elrifen.stubs.PhoneLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 9: a lock's shared keys with their states; the menu of a key in use offers edit and remove, and
 *  removing deletes it in the cloud. */
@RunWith(RobolectricTestRunner.class)
public class SharedKeysTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(PhoneLauncher.CLOUD_PORT);
        cloud.addAccount(Family.USER, Family.PASSWORD);
        Family.addLock(cloud, "L1", "Front door");
    }

    @After
    public void tearDown() { PhoneLauncher.closeAll(); cloud.stop(); }

    @Test
    public void keyInUseIsEditableAndRemovedFromItsMenu() throws Exception {
        Family.addShare(cloud, Family.addMember(cloud, "Alice"), "L1", 2, 1);
        Family.addShare(cloud, Family.addMember(cloud, "Bob"), "L1", 0, 30);
        Activity main = Family.signIn(cloud);
        Family.await("the lock", () -> com.elrifen.jni.data.DeviceManagerFacade.getInstance().getLockByDid("d-L1") != null);
        Activity keys = PhoneLauncher.start(new Intent(main, SharedKeysActivity.class).putExtra("LockID", "d-L1"));
        Family.await("both keys", () -> Family.shows(keys, "In use") && Family.shows(keys, "Invitation expired"));

        Family.click(keys.findViewById(R.id.img_shared_key_menu));
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(Family.withText(menu, "Edit invitation"));
        assertNull(Family.withText(menu, "Invite again"));
        Family.click(Family.withText(menu, "Remove shared key"));
        Family.click(keys.findViewById(com.google.android.material.R.id.snackbar_action));
        Family.await("Alice's key removed", () -> {
            synchronized (cloud) {
                return cloud.family.shares.size() == 1;
            }
        });
        Family.await("the list without it", () -> !Family.shows(keys, "In use"));
        assertTrue(Family.shows(keys, "Bob"));
    }
}
