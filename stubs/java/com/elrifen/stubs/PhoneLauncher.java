package com.elrifen.stubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the phone: Robolectric hosts the app, and this class does what the phone's
 * launcher does. Run with `mvn test -Dtest=PhoneLauncher`: it starts the cloud stand-in, opens the
 * launcher activity from the launcher intent, lets the program route, prints the screen it
 * reached and saves a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneLauncher {

    /** The port that the app's config server setting (R.string.sdc_url) names. */
    public static final int CLOUD_PORT = 18080;

    @Test
    public void launch() throws Exception {
        CloudStandIn cloud = CloudStandIn.start(CLOUD_PORT);
        try {
            Activity screen = launchAndRoute(20000);
            File png = screenshot(screen, new File("target/screen.png"));
            System.out.println("Screen reached: " + screen.getClass().getName());
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            cloud.stop();
        }
    }

    /** Opens the launcher activity as a launcher does, then follows the screens it starts. */
    public static Activity launchAndRoute(long timeoutMs) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return follow(start(intent), timeoutMs);
    }

    /**
     * Runs the main looper, opening each screen that the current one starts, until the route rests:
     * a screen past the launcher (or the launcher showing a dialog) that starts nothing for a
     * second, or the time is up.
     */
    public static Activity follow(Activity current, long timeoutMs) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        String launcher = current.getClass().getName();
        long end = System.currentTimeMillis() + timeoutMs;
        long quietSince = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = app.getNextStartedActivity();
            if (next != null) {
                current = start(next);
                quietSince = 0;
                continue;
            }
            boolean resting = !current.isFinishing()
                    && (!current.getClass().getName().equals(launcher) || ShadowDialog.getLatestDialog() != null);
            long now = System.currentTimeMillis();
            if (!resting) {
                quietSince = 0;
            } else if (quietSince == 0) {
                quietSince = now;
            } else if (now - quietSince > 1000) {
                return current;
            }
            Thread.sleep(20);
        }
        return current;
    }

    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            opened.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes every screen that was opened, newest first, as the phone does when the app is closed. */
    public static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = opened.get(i);
            try {
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            } catch (RuntimeException alreadyDown) {
                // a screen that finished on its own is already paused or stopped
                try {
                    controller.destroy();
                } catch (RuntimeException ignored) {
                }
            }
        }
        opened.clear();
    }

    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 1080;
        int h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
