/*
 * Captures ArrayList<SSLConfig> as a runtime type so Gson can parse the stored list.
 */
package com.elrifen.jni.util;

import com.elrifen.home.model.SSLConfig;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class SslConfigTypeToken extends TypeToken<ArrayList<SSLConfig>> {

    public SslConfigTypeToken() {
    }
}
