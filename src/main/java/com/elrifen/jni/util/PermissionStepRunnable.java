/*
 * Runs one step of a PermissionChecker run, chosen by step: 0 launches the system request for
 * pending permissions, and any other value ends the run and reports results.
 */
package com.elrifen.jni.util;

import android.os.SystemClock;

import java.util.Arrays;

/**
 * 权限检查流程中的步骤.
 */
public final class PermissionStepRunnable implements Runnable {

		public final PermissionChecker checker;
		public final int step;

		public PermissionStepRunnable(PermissionChecker checker, int step) {
				this.step = step;
				this.checker = checker;
		}

		@Override
		public void run() {

				switch (step) {

						case 0:
								checker.trace(
										"----------- Step.%d handleRequestPermissions -----------", checker.stepIndex
								);

								if (checker.pendingRequests.isEmpty()) {

										// 没有需要请求的权限，直接进入下一步.
										checker.advanceStep(); // Skip ...
								}
								else {

										String[] permissions = checker.pendingRequests.toArray(new String[0]);
										checker.trace(
												"We will show request dialog for %s ...", Arrays.toString(permissions)
										);

										// The step does not advance here; handlePermissionResult
										// advances once the result arrives.
										checker.permissionLauncher.launch(permissions);
								}
								break;

						default:
								checker.warn(
										"----------- APP permissions checker done!! [TS: %dms] -----------", SystemClock.elapsedRealtime() - checker.startTime
								);
								checker.warn(
										"----------- [TS: " + (SystemClock.elapsedRealtime() - checker.startTime) + "ms] Process stop!! -----------"
								);
								// -2 marks the checker idle, so checkPermissions, which refuses
								// while stepIndex is 0 or more, accepts a new run.
								checker.stepIndex = -2;
								checker.startTime = 0L;

								if (checker.listener != null) {
										// resultMap holds a flag for every permission passed to
										// checkPermissions.
										checker.listener.onPermissionsResult(checker.resultMap);
								}
				}
		}
}
