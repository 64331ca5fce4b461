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
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: an invitation made from the member's profile is created in the cloud and its link sent through the
 *  chooser; when no app is picked the key is deleted again. */
@RunWith(RobolectricTestRunner.class)
public class InvitationTest extends FamilyLockBase {
    private static final ComponentName MAIL = new ComponentName("com.example.mail", "com.example.mail.Compose");

    /** The phone has a mail app that sends text, and the system's app picker. */
    @Before
    public void installApps() throws Exception { installMailAndPicker(); }

    static void installMailAndPicker() throws Exception {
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

    /** Opens Alice's profile, makes a guest invitation for the lock and presses share; returns the screen. */
    static Activity share(CloudStandIn cloud, Activity[] profileOut) throws Exception {
        Family.addMember(cloud, "Alice");
        Activity profile = profileOut[0] = MemberProfileTest.openProfile(cloud, "Alice");
        Family.click(profile.findViewById(R.id.img_member_shared_key_create));
        Activity create = Family.next(profile);
        assertEquals(InvitationCreateActivity.class, create.getClass());
        Family.click(create.findViewById(R.id.lyt_invitation_level_card));
        Activity level = Family.next(create);
        Family.click(level.findViewById(R.id.lyt_permission_0_card));
        Family.click(level.findViewById(R.id.btn_permission_confirm));
        Family.returnResult(create, level);
        Family.click(create.findViewById(R.id.btn_invitation_create));
        Family.await("the shared key", () -> {
            synchronized (cloud) {
                return cloud.family.shares.size() == 1;
            }
        });
        return create;
    }

    /** The system's app picker the screen opened for the link. */
    static Intent picker(Activity create) throws InterruptedException {
        Intent[] chooser = new Intent[1];
        Family.await("the app picker", () -> (chooser[0] = Family.startedForResult(create, i -> Intent.ACTION_PICK_ACTIVITY.equals(i.getAction()))) != null);
        return chooser[0];
    }

    @Test
    public void invitationSentThroughThePickedAppIsAddedToTheProfile() throws Exception {
        Activity[] p = new Activity[1];
        Activity create = share(cloud, p);
        Activity profile = p[0];
        Intent chooser = picker(create);
        Intent picked = new Intent((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).setComponent(MAIL);
        shadowOf(create).receiveResult(chooser, Activity.RESULT_OK, picked);
        // The mail app opens; coming back, the screen hands the new key to the profile.
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(create);
        in.callActivityOnResume(create);
        assertTrue(create.isFinishing());
        Family.returnResult(profile, create);

        synchronized (cloud) {
            JsonObject k = cloud.family.shares.get(0);
            assertEquals("m-Alice", k.get("pid").getAsString());
            assertEquals(0, k.get("level").getAsInt());
            assertTrue(picked.getStringExtra(Intent.EXTRA_TEXT).contains(k.get("url").getAsString()));
        }
        Family.await("the sent invitation", () -> Family.shows(profile, "Invitation sent"));
    }
}
