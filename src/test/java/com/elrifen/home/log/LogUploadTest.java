package com.elrifen.home.log;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.EditText;

import com.elrifen.home.R;
import com.elrifen.home.business.logger.Logger;
import com.elrifen.home.ui.homepage.MainActivity;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.stubs.CloudStandIn;
import com.elrifen.stubs.PhoneLauncher;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Cached logs: written to the cache file, released at start after sign-in, sent to the log server. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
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
    public void cachedLinesAreReleasedAtStartAndSentSkippingOneThatDoesNotParse() throws Exception {
        Logger.writeLog("Tag", "first", "dev-1", "lock", "M1");
        Logger.writeLog("Tag", "second", "dev-2", "lock", "M2");
        File file = new File(ApiHolder.context.getCacheDir(), "keep/cache.log");
        long end = System.currentTimeMillis() + 10000;
        while (lines(file).size() < 2 && System.currentTimeMillis() < end) Thread.sleep(50);
        List<String> cached = lines(file);
        cached.add(1, "{not json");
        Files.write(file.toPath(), cached, StandardCharsets.UTF_8);

        cloud.addAccount("log@example.com", "Secret123");
        // The phone is online and the user has granted what the app asks for.
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), online);
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Activity screen = PhoneLauncher.launchAndRoute(20000);
        ((EditText) screen.findViewById(R.id.input_sign_in_username)).setText("log@example.com");
        ((EditText) screen.findViewById(R.id.input_sign_in_password)).setText("Secret123");
        screen.findViewById(R.id.btn_sign_in).performClick();
        assertEquals(MainActivity.class, PhoneLauncher.follow(screen, 20000).getClass());

        List<String> sent = new ArrayList<>();
        end = System.currentTimeMillis() + 15000;
        while (sent.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            sent.clear();
            synchronized (cloud) {
                for (JsonObject k : cloud.keepAlives)
                    if (k.get("info").getAsString().matches("first|second"))
                        sent.add(k.get("info").getAsString() + " " + k.get("deviceid").getAsString() + " " + k.get("mode").getAsString());
            }
        }
        sent.sort(null); // each is posted on its own, so they may arrive in either order
        assertEquals(List.of("first dev-1 M1", "second dev-2 M2"), sent);
        assertFalse(file.exists());
    }

    private static List<String> lines(File file) throws Exception {
        return file.exists() ? new ArrayList<>(Files.readAllLines(file.toPath())) : new ArrayList<>();
    }
}
