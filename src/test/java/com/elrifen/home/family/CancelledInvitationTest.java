package com.elrifen.home.family;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elrifen.home.R;
import com.elrifen.home.ui.sharedkey.InvitationCreateActivity;
import com.elrifen.stubs.CloudStandIn;
import com.elrifen.stubs.PhoneLauncher;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: an invitation whose link is not sent (no app picked) is deleted again in the cloud. */
@RunWith(RobolectricTestRunner.class)
public class CancelledInvitationTest {
    private static final ComponentName MAIL = new ComponentName("com.example.mail", "com.example.mail.Compose");
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(PhoneLauncher.CLOUD_PORT);
        cloud.addAccount(Family.USER, Family.PASSWORD);
        Family.addLock(cloud, "L1", "Front door", new int[]{0, 1});
        // The phone has a mail app that sends text, and the system's app picker.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(MAIL);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT); // as installed apps declare it: implicit starts resolve only these
        shadowOf(pm).addIntentFilterForActivity(MAIL, send);
        ComponentName picker = new ComponentName("android", "com.android.internal.app.PickActivity");
        shadowOf(pm).addActivityIfNotPresent(picker);
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK_ACTIVITY);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(picker, pick);
    }

    @After
    public void tearDown() { PhoneLauncher.closeAll(); cloud.stop(); }

    /** Opens Alice's profile, makes a guest invitation for the lock and presses share; returns the screen. */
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
