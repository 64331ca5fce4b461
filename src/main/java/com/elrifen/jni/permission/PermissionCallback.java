package com.elrifen.jni.permission;

import java.util.Map;

/**
 * Receives the outcome of a PermissionChecker run: each checked permission and whether it is
 * granted.
 */
public interface PermissionCallback {
    void onPermissionsResult(Map<String, Boolean> results);
}
