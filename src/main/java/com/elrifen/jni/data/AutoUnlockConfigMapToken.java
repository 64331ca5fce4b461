/*
 * Captures the Map<String, AutoUnlockConfig> type at runtime so Gson can rebuild the saved config
 * map.
 */
package com.elrifen.jni.data;

import com.elrifen.home.model.AutoUnlockConfig;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

class AutoUnlockConfigMapToken extends TypeToken<Map<String, AutoUnlockConfig>> {

    AutoUnlockConfigMapToken() {
    }
}
