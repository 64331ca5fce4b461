package com.elrifen.jni.scan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scanning screen after five idle minutes on battery; the countdown is off while the
 * phone is plugged in. The receiver is registered by the screen.
 */
public final class BatteryMonitor {
    public final Activity context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean registered;

    public final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            context.finish();
        }
    };

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) > 0) {
                cancel();
            } else {
                start();
            }
        }
    };

    public BatteryMonitor(Activity context) {
        this.context = context;
    }

    public synchronized void start() {
        cancel();
        handler.postDelayed(finishTask, 5 * 60 * 1000L);
    }

    public synchronized void cancel() {
        handler.removeCallbacks(finishTask);
    }
}
