package com.elrifen.home.family;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.elrifen.home.R;
import com.elrifen.home.ui.kdslock.KdsSharedLockRenameActivity;
import com.elrifen.jni.dialog.SharedKeyDialog;
import com.elrifen.stubs.PhoneLauncher;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 10: the invited person opens the share link; after signing in the app shows the shared lock, and
 *  accepting adds it to the person's devices and opens the screen that names it. */
@RunWith(RobolectricTestRunner.class)
public class AcceptSharedKeyTest extends FamilyLockBase {
    private static final String GUEST = "alice@example.com";

    @Test
    public void sharedKeyOpenedFromItsLinkIsAcceptedAndTheLockAdded() throws Exception {
        JsonObject key = Family.addShare(cloud, Family.addMember(cloud, "Alice"), "L1", 0, 0);
        // Alice taps the link in the owner's message: the phone opens the app's screen for such links.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(key.get("url").getAsString())).addCategory(Intent.CATEGORY_BROWSABLE);
        link.setComponent(link.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        Activity main = Family.signIn(cloud, link, GUEST);

        Family.await("the shared key dialog", () -> ShadowDialog.getLatestDialog() instanceof SharedKeyDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Family.shows(dialog.getWindow().getDecorView(), "Front door"));
        Family.click(dialog.findViewById(R.id.label_dialog_ok));

        Activity rename = PhoneLauncher.follow(main, 10000);
        assertEquals(KdsSharedLockRenameActivity.class, rename.getClass());
        assertEquals("L1", ((KdsSharedLockRenameActivity) rename).deviceId);
        synchronized (cloud) {
            assertEquals(2, cloud.family.shares.get(0).get("state").getAsInt());
            assertEquals(1, cloud.accounts.get(GUEST).devices.size());
        }
        // Keeping the name, the app reloads its devices: the shared lock joins the list.
        rename.onBackPressed();
        Family.await("the shared lock in the list", () -> Family.shows(main, "Front door"));
    }
}
