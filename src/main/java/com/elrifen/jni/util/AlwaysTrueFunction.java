/*
 * Maps any permission name to TRUE, building PermissionChecker's all-granted map below Android M.
 */
package com.elrifen.jni.util;

import java9.util.function.Function;

// 总是返回 true: 低版本系统下所有权限都视为已授予.
public final class AlwaysTrueFunction implements Function<String, Boolean> {

		@Override
		public final Boolean apply(String permission) {
				return Boolean.TRUE;
		}
}
