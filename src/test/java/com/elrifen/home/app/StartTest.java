package com.elrifen.home.app;

import android.app.Activity;
import android.app.Dialog;

import com.elrifen.home.ui.auth.SignInActivity;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.state.AgreementSettings;
import com.elrifen.stubs.CloudStandIn;
import com.elrifen.stubs.PhoneLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start: launcher, splash with its startup config, and the route to sign-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(PhoneLauncher.CLOUD_PORT);
    }

    @After
    public void tearDown() {
        PhoneLauncher.closeAll();
        cloud.stop();
    }

    @Test
    public void launcherRoutesToSignInWithTheStartupConfig() throws Exception {
        Activity screen = PhoneLauncher.launchAndRoute(20000);

        assertEquals(SignInActivity.class, screen.getClass());
        // The servers and pages that /v1/app-startup gave are in use.
        assertEquals(cloud.url(), ApiHolder.ApiClient.getBaseUrl());
        assertTrue(AgreementSettings.helpUrl.startsWith(cloud.url()));
    }

    @Test
    public void failedStartupShowsTheErrorDialogWhoseButtonExits() throws Exception {
        cloud.startupConfigured = false;
        Activity screen = PhoneLauncher.launchAndRoute(20000);

        assertEquals(MyStartActivity.class, screen.getClass());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        SecurityManager before = System.getSecurityManager();
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            dialog.findViewById(com.elrifen.home.R.id.label_dialog_ok).performClick();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(0, status[0]);
    }
}
