/*
 * Holds no state; each run only calls the static AlarmManagerSchedulerBroadcastReceiver.a().
 */
package com.elrifen.jni.scheduling;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

public final class SchedulerRunnable implements Runnable {
	@Override public final void run() {
		AlarmManagerSchedulerBroadcastReceiver.a();
	}
}
