/*
 * Gson type token for ResponseBean<JsonElement>, the shape postAndParse decodes.
 */
package com.elrifen.jni.cloudapi;

import com.elrifen.home.model.ResponseBean;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

class ExecResponseType extends TypeToken<ResponseBean<JsonElement>> {
    ExecResponseType() {
    }
}
