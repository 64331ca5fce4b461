/*
 * Parses a JSON response body with Gson into the type that a subclass gives as T.
 */
package com.elrifen.jni.callback;

import com.elrifen.home.model.ResponseBean;
import com.elrifen.jni.network.BaseCallback;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class JsonResponseCallback<T> extends BaseCallback<T> {

    @Override
    @SuppressWarnings("unchecked")
    public final T convert(Response response) {
        // The target type is read from the generic superclass, so convert works only on a subclass
        // that names T concretely, such as an anonymous new
        // JsonResponseCallback<ResponseBean<User>>() {}.
        Type superclass = getClass().getGenericSuperclass();
        Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
        type.toString();
        if (!(type instanceof ParameterizedType)) {
            throw new IllegalStateException("没有填写泛型参数");
        }
        ParameterizedType parameterized = (ParameterizedType) type;
        Type outerType = parameterized.getRawType();
        Type innerType = parameterized.getActualTypeArguments()[0];
        ResponseBody body = response.body();
        if (body == null) return null;
        Gson gson = new Gson();
        JsonReader jsonReader = new JsonReader(body.charStream());
        T data;
        // Only two shapes are parsed: ResponseBean<User> passes on its raw type and List<Object>
        // passes on its Object argument, while List<User> closes the response and throws.
        if (innerType == Object.class || outerType == ResponseBean.class) {
            data = (T) gson.fromJson(jsonReader, type);
        } else {
            response.close();
            throw new IllegalStateException("基类错误无法解析!");
        }
        response.close();
        return data;
    }
}
