/*
 * Gson type token for ResponseBean<JsonElement>, the shape postSync decodes.
 */
package com.elrifen.jni.cloudapi;

import com.elrifen.home.model.ResponseBean;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

class SyncResponseType extends TypeToken<ResponseBean<JsonElement>> {
    SyncResponseType() {
    }
}
