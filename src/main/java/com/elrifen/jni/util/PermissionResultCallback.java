/*
 * Forwards the multiple-permission request result to PermissionChecker.handlePermissionResult for
 * its checker; every type value takes the same path.
 */
package com.elrifen.jni.util;

import androidx.activity.result.ActivityResultCallback;

import java.util.Map;

public final class PermissionResultCallback implements ActivityResultCallback {

		public final PermissionChecker checker;
		public final int type;

		public PermissionResultCallback(PermissionChecker value, int type) {
				this.type = type;
				this.checker = value;
		}

		@Override
		public void onActivityResult(Object allowMap) {
				switch (type) {
						default:
								// RequestMultiplePermissions delivers a map from permission name
								// to granted flag.
								PermissionChecker.handlePermissionResult(checker, (Map<String, Boolean>) allowMap); // 处理.
				}
		}
}
