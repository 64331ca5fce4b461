/*
 * Base for cloud API clients. Every call wraps the caller's payload in a common envelope from
 * buildRequestJson, appends the path to the provider's base URL and sends it as a JSON POST. The
 * three blocking variants differ only in how they report failure: postForResult returns an
 * HttpResult holding the message, postAndParse throws a FutureException, and postSync returns
 * null. Each one logs the failure through NetworkTaskBase.postExceptionLog first. postAsync and
 * its four aliases return at once and pass the outcome to a ResponseHandler through
 * ResponseCallback.
 */
package com.elrifen.jni.cloudapi;

import android.text.TextUtils;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.core.net.okgo.request.PostRequest;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.FutureException;
import com.elrifen.home.model.LocalInfo;
import com.elrifen.home.model.RequestJsonObject;
import com.elrifen.home.model.ResponseBean;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.jni.callback3.HttpResult;
import com.elrifen.jni.callback3.NetworkTaskBase;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.net.ssl.SSLException;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class ApiClient extends BaseTaskObject implements ApiUrlProvider {
    public static final int DEFAULT_CODE = 0;
    /**
     * Read when the client is constructed, so SessionApplication.instance must already exist by
     * then. Every request from this client takes its locale, time zone and agent fields from this
     * object.
     */
    public final LocalInfo localInfo = SessionApplication.instance.localInfo;

    /**
     * Plain concatenation with no separator added, so paths are passed with a leading slash, as in
     * "/v1/challenge".
     */
    public final String buildUrl(String path) {
        return getBaseUrl() + path;
    }

    /**
     * Blocking post that never throws. Success yields an HttpResult built from the request, the
     * decoded ResponseBean and cls. Any failure yields an HttpResult holding only a message.
     * Unlike postAndParse, it does not check bean.isSuccess() here.
     */
    public final <T> HttpResult<T> postForResult(String path, JSONObject data, Class<T> cls) {
        // The defaults are set before the try so the catch blocks can still log them: url stays
        // null if buildUrl failed, and requestJson stays empty if the envelope was never built.
        RequestJsonObject requestJson = new RequestJsonObject();
        Response response = null;
        String url = null;
        try {
            url = buildUrl(path);
            requestJson = buildRequestJson(data);
            response = ((PostRequest) new PostRequest<>(url).upJson(requestJson)).execute();
            if (response == null || response.body() == null) {
                throw new Exception(AlfredError.INTERNAL_ERROR.toDescription());
            }
            // Gson returns null for an empty body, which becomes the format error below.
            ResponseBean bean = (ResponseBean) new Gson().fromJson(response.body().string(), new ResponseType().getType());
            if (bean == null) {
                throw new Exception(AlfredError.RESPONSE_ILLEGAL_FORMAT.toDescription());
            }
            Request request = response.request();
            return new HttpResult<>(request, bean, cls);
        } catch (SSLException e) {
            NetworkTaskBase.postExceptionLog(getClass().getSimpleName(), url, requestJson.toJson(), response, e);
            // Only the first line of the SSL error is reported
            String message = "SSLException";
            try {
                // \\R matches any line break, so "handshake failed\ndetails" yields "handshake
                // failed". A null message throws here and leaves the default text in place.
                message = e.getMessage().split("\\R", 2)[0];
            } catch (Exception ignored) {
            }
            requestJson.toJson();
            return new HttpResult<>(message);
        } catch (Exception e) {
            NetworkTaskBase.postExceptionLog(getClass().getSimpleName(), url, requestJson.toJson(), response, e);
            requestJson.toJson();
            return new HttpResult<>(e.getMessage());
        }
    }

    public final <T> void postAsync(String path, JSONObject data, ResponseHandler<T> handler) {
        String url = buildUrl(path);
        ((PostRequest) new PostRequest<>(url).upJson(buildRequestJson(data))).execute(new ResponseCallback(handler));
    }

    /**
     * request, post, postJson and asyncPost only delegate to postAsync, so all four behave
     * identically.
     */
    public final <T> void request(String path, JSONObject data, ResponseHandler<T> handler) {
        postAsync(path, data, handler);
    }

    public final <T> void post(String path, JSONObject data, ResponseHandler<T> handler) {
        postAsync(path, data, handler);
    }

    public final <T> void postJson(String path, JSONObject data, ResponseHandler<T> handler) {
        postAsync(path, data, handler);
    }

    public final <T> void asyncPost(String path, JSONObject data, ResponseHandler<T> handler) {
        postAsync(path, data, handler);
    }

    /**
     * Builds {"meta": {...}, "data": data}. Locale is reduced to two values: a language of "zh"
     * gives "zh_CN", and any other, such as "fr", gives "en_US". postAndParse and postSync pass a
     * RequestJsonObject here, so it is a JSONObject.
     */
    public final RequestJsonObject buildRequestJson(JSONObject data) {
        RequestJsonObject request = new RequestJsonObject();
        RequestJsonObject meta = new RequestJsonObject();
        RequestJsonObject metaFields = meta.add("account", ApiHolder.getInstance().getAccount()).add("devtype", "Android")
                .add("version", CommonUtils.getAppVersion());
        LocalInfo localInfo = this.localInfo;
        return request.add("meta",
                metaFields.add("locale", TextUtils.equals(localInfo.locale.getLanguage(), "zh") ? "zh_CN" : "en_US")
                .add("localtz", localInfo.timeZone.getRawOffset() / 100000)
                .add("appVendorCode", AppUtils.getString(R.string.app_vendor)).add("x-agent-token", localInfo.deviceId))
                .add("data", data);
    }

    /**
     * Blocking post that throws a FutureException on any failure. On success it returns the result
     * field as the raw Gson tree for JsonObject or JsonArray, and maps it with Gson for any other
     * cls.
     */
    public final Object postAndParse(String path, RequestJsonObject data, Class cls) {
        RequestJsonObject requestJson = new RequestJsonObject();
        Response response = null;
        String url = null;
        // Only a failed server result changes this value, so every other failure reaches the
        // caller with code -1.
        int code = -1;
        try {
            url = buildUrl(path);
            requestJson = buildRequestJson(data);
            response = ((PostRequest) new PostRequest<>(url).upJson(requestJson)).execute();
            if (response == null || response.body() == null) {
                throw BaseTaskObject.futureException(AlfredError.INTERNAL_ERROR.toDescription());
            }
            ResponseBean bean = (ResponseBean) new Gson().fromJson(response.body().string(), new ExecResponseType().getType());
            if (bean == null) {
                throw BaseTaskObject.futureException(AlfredError.RESPONSE_ILLEGAL_FORMAT.toDescription());
            }
            if (!bean.isSuccess()) {
                code = bean.getResultCode();
                throw BaseTaskObject.futureException(code, bean.message);
            }
            if (cls == JsonObject.class) {
                // Gson throws IllegalStateException when the result has another shape; the last
                // catch turns that into a FutureException with code -1.
                return ((JsonElement) bean.result).getAsJsonObject();
            }
            if (cls == JsonArray.class) {
                return ((JsonElement) bean.result).getAsJsonArray();
            }
            return new Gson().fromJson((JsonElement) bean.result, cls);
        } catch (FutureException e) {
            NetworkTaskBase.postExceptionLog(getClass().getSimpleName(), url, requestJson.toJson(), response, e);
            throw e;
        } catch (SSLException e) {
            NetworkTaskBase.postExceptionLog(getClass().getSimpleName(), url, requestJson.toJson(), response, e);
            // Only the first line of the SSL error is reported
            String message = "SSLException";
            try {
                message = e.getMessage().split("\\R", 2)[0];
            } catch (Exception ignored) {
            }
            // code is always -1 here, because it is changed only just before a FutureException is
            // thrown, and the first branch catches that.
            throw BaseTaskObject.futureException(code, message);
        } catch (Exception e) {
            NetworkTaskBase.postExceptionLog(getClass().getSimpleName(), url, requestJson.toJson(), response, e);
            throw BaseTaskObject.futureException(code, e.getMessage());
        }
    }

    /**
     * Blocking post that returns null on any failure instead of throwing. A failed server result
     * is reported as a format error rather than with its own code.
     */
    public final Object postSync(String path, RequestJsonObject data, Class cls) {
        RequestJsonObject requestJson = new RequestJsonObject();
        Response response = null;
        String url;
        // url has no default, so buildUrl gets its own try; that lets the later catch read url
        // under Java's definite-assignment rule.
        try {
            url = buildUrl(path);
        } catch (Exception e) {
            NetworkTaskBase.postExceptionLog(getClass().getSimpleName(), null, requestJson.toJson(), response, e);
            return null;
        }
        try {
            requestJson = buildRequestJson(data);
            response = ((PostRequest) new PostRequest<>(url).upJson(requestJson)).execute();
            if (response == null || response.body() == null) {
                throw new Exception(AlfredError.INTERNAL_ERROR.toDescription());
            }
            ResponseBean bean = (ResponseBean) new Gson().fromJson(response.body().string(), new SyncResponseType().getType());
            if (bean == null || !bean.isSuccess()) {
                throw new Exception(AlfredError.RESPONSE_ILLEGAL_FORMAT.toDescription());
            }
            if (cls == JsonObject.class) {
                return ((JsonElement) bean.result).getAsJsonObject();
            }
            if (cls == JsonArray.class) {
                return ((JsonElement) bean.result).getAsJsonArray();
            }
            return new Gson().fromJson((JsonElement) bean.result, cls);
        } catch (Exception e) {
            NetworkTaskBase.postExceptionLog(getClass().getSimpleName(), url, requestJson.toJson(), response, e);
            return null;
        }
    }
}
