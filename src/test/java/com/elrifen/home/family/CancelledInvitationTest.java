package com.elrifen.home.family;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** Job 7: an invitation whose link is not sent (no app picked) is deleted again in the cloud. */
@RunWith(RobolectricTestRunner.class)
public class CancelledInvitationTest extends FamilyLockBase {

    @Before
    public void installApps() throws Exception { InvitationTest.installMailAndPicker(); }

    @Test
    public void invitationWhoseShareIsCancelledIsDeletedAgain() throws Exception {
        Activity create = InvitationTest.share(cloud, new Activity[1]);
        Intent chooser = InvitationTest.picker(create);
        shadowOf(create).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        Family.await("the key deleted", () -> {
            synchronized (cloud) {
                return cloud.family.shares.isEmpty();
            }
        });
    }
}
