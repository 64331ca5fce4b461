package com.elrifen.home.auth;

import android.app.Activity;

import com.elrifen.home.ui.auth.WelcomeSignInActivity;
import com.elrifen.home.ui.homepage.MainActivity;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.util.SharedPrefs;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 7: the main screen's start-up steps, from the token refresh to the app update check; a refused refresh signs out. */
@RunWith(RobolectricTestRunner.class)
public class SetupStepsTest extends AuthTestBase {

    @Test
    public void stepsRefreshTheTokenLoadTheLockAndEndWithTheUpdateDialog() throws Exception {
        synchronized (cloud) {
            cloud.accounts.get(USER).devices.add(JsonParser.parseString("{device:{deviceId:'w1',deviceType:3,"
                    + "mac:'00:11:22:33:44:55',alias:'Front',conType:1,assocStatus:1},general:{deviceId:'w1',"
                    + "deviceType:3,mode:'K20',vendor:'kds'},detail:{_id:'d-w1',deviceid:'w1',mac:'00:11:22:33:44:55',"
                    + "mode:'K20',type:3,vendor:'kds',ability:{},extend:{name:'Front',timezone:'UTC'}},"
                    + "status:{deviceId:'w1',deviceType:3,onlineStatus:2,lockStatus:2}}").getAsJsonObject());
            cloud.appReleases.put("com.elrifen.home", JsonParser.parseString("{lastVersion:'9.9',priority:1,memoURL:'"
                    + cloud.url() + "/help'}").getAsJsonObject());
        }
        MainActivity main = (MainActivity) launchAndSignIn();

        await("the update dialog", () -> main.updateDialog != null && main.updateDialog.isShowing());
        assertEquals(-1, main.stepIndex);
        // The lock came with the device list, its details and its status from the cloud.
        await("the lock's status", () -> DeviceManagerFacade.getInstance().getLock("d-w1") != null
                && DeviceManagerFacade.getInstance().getLock("d-w1").getStatus() == 2);
    }

    @Test
    public void version10IsNewerThanTheStored9AndShowsTheUpdateDialog() throws Exception {
        SharedPrefs.put("new-version", "9.0");
        synchronized (cloud) {
            cloud.appReleases.put("com.elrifen.home", JsonParser.parseString("{lastVersion:'10.0',priority:1,memoURL:'"
                    + cloud.url() + "/help'}").getAsJsonObject());
        }
        MainActivity main = (MainActivity) launchAndSignIn();

        await("the end of the start-up steps", () -> main.stepIndex == -1);
        assertTrue("no update dialog", main.updateDialog != null && main.updateDialog.isShowing());
        assertEquals("10.0", SharedPrefs.get("", "new-version"));
    }

    @Test
    public void rejectedTokenRefreshSignsOutToWelcomeSignIn() throws Exception {
        cloud.refreshTtl = 0;
        Activity screen = launchAndSignIn();
        assertSame(WelcomeSignInActivity.class, screen.getClass());
        assertEquals(USER, ((WelcomeSignInActivity) screen).userName);
    }
}
