/*
 * Adapts raw HTTP results that wrap a ResponseBean envelope into the onSucc and onFail callbacks
 * of ResultCallback. Errors are logged under the subclass's simple name and reported as a default
 * HttpFailure. On success, the envelope's result is converted to the subclass's type argument T.
 */
package com.elrifen.jni.callback3;

import com.elrifen.home.model.ResponseBean;
import com.elrifen.jni.async.ResultCallback;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import javax.net.ssl.SSLException;

public abstract class
ResponseHandler<T> extends NetworkTaskBase<T> implements ResultCallback<T, HttpFailure> {

    public final void
    onResponseError(final com.elrifen.jni.http.HttpResult<ResponseBean<JsonElement>> hr) {
        try {
            if (hr.error instanceof SSLException) {
                String extra = "SSLException";
                try {
                    final String message = hr.error.getMessage();
                    // Keeps only the first line of the SSL message. A null message throws, is
                    // caught, and leaves the plain "SSLException" label.
                    extra = message.split("\\R", 2)[0];
                } catch (final Exception ignored) {}
                postExceptionLog(getClass().getSimpleName(), hr.call.request(), hr.response, extra);
            } else
                postExceptionLog(getClass().getSimpleName(), hr.call.request(), hr.response, hr.error);
        } catch (final Exception ignored) {
        } finally {
            // Runs in finally, so the caller hears of the failure even if logging throws.
            onFail(new HttpFailure());
        }
    }

    public final void
    onResponseSuccess(final com.elrifen.jni.http.HttpResult<ResponseBean<JsonElement>> hr) {
        try {
            final ResponseBean<JsonElement> rb = hr.data;
            if (rb == null) throw new Exception("response.body() is NULL!!!");
            // An envelope that reports failure passes its own result code and message on.
            if (!rb.isSuccess())
                onFail(new HttpFailure(rb.getResultCode(), rb.message));
            else {
                // T is taken from the concrete subclass's generic superclass
                final ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
                final Type cls = type.getActualTypeArguments()[0];
                // The cast above needs the direct superclass to be parameterized, as in new
                // ResponseHandler<Foo>() {}. A raw subclass makes the cast throw, which ends in
                // the catch.
                if (cls == JsonObject.class)
                    onSucc((T) rb.result.getAsJsonObject());
                else if (cls == JsonArray.class)
                    onSucc((T) rb.result.getAsJsonArray());
                else
                    onSucc(new Gson().fromJson(rb.result, cls));
            }
        } catch (final Exception ignored) {
            // Exceptions thrown by onSucc or onFail inside the try also land here, so onFail can
            // follow an earlier callback.
            postExceptionLog(getClass().getSimpleName(), hr.call.request(), hr.response, hr.error);
            onFail(new HttpFailure());
        } finally {
            // The response is closed on every path, and a null response is ignored.
            try { hr.response.close(); } catch (Exception ignored) {}
        }
    }

}
