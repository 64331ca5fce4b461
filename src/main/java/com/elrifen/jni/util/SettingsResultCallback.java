/*
 * Routes the settings page's return to PermissionChecker.handleSettingsResult; every type value
 * takes the same path.
 */
package com.elrifen.jni.util;

import androidx.activity.result.ActivityResultCallback;

public final class SettingsResultCallback implements ActivityResultCallback {

		public final PermissionChecker checker;
		public final int type;

		public SettingsResultCallback(PermissionChecker value, int type) {
				this.type = type;
				this.checker = value;
		}

		@Override
		public void onActivityResult(Object result) {

				switch (type) {
						default:
								// The result object is ignored; the handler re-queries each
								// permission instead.
								PermissionChecker.handleSettingsResult(checker);
				}
		}
}
