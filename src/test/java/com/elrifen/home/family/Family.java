package com.elrifen.home.family;

import android.app.Activity;
import android.widget.EditText;

import com.elrifen.home.R;
import com.elrifen.stubs.CloudStandIn;
import com.elrifen.stubs.PhoneLauncher;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Signs in through the app's own sign-in screen. */
final class Family {
    static final String USER = "owner@example.com", PASSWORD = "Secret123";

    static Activity signIn(CloudStandIn cloud) throws InterruptedException {
        cloud.addAccount(USER, PASSWORD);
        // The phone's user has granted what the setup step asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION",
                "android.permission.POST_NOTIFICATIONS", "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT", "android.permission.NEARBY_WIFI_DEVICES");
        Activity a = PhoneLauncher.launchAndRoute(20000);
        ((EditText) a.findViewById(R.id.input_sign_in_username)).setText(USER);
        ((EditText) a.findViewById(R.id.input_sign_in_password)).setText(PASSWORD);
        a.findViewById(R.id.btn_sign_in).performClick();
        return PhoneLauncher.follow(a, 20000);
    }
}
