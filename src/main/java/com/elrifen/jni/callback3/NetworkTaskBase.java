/*
 * Shared base for network task types, with helpers that turn requests, responses and errors into
 * readable text and write them to the log. Every postExceptionLog overload turns its Request,
 * Response or Throwable into strings and ends in the five-string form, which formats one
 * CloudException record. The conversion helpers swallow errors and return placeholder text or null
 * instead of throwing.
 */
package com.elrifen.jni.callback3;

import android.text.TextUtils;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.business.logger.Logger;
import com.elrifen.jni.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;
import okio.Buffer;

public abstract class
NetworkTaskBase<T> extends BaseTaskObject {

    /**
     * JsonObject and JsonArray elements come back unchanged, and any other class is mapped with
     * Gson. A null element, a shape mismatch or a Gson failure yields null.
     */
    public T convert(final JsonElement element, final Class<T> clazz) {
        try {
            if (clazz == JsonObject.class)
                return (T) element.getAsJsonObject();
            else if (clazz == JsonArray.class)
                return (T) element.getAsJsonArray();
            else
                return new Gson().fromJson(element, clazz);
        } catch (final Exception ignored) {}
        return null;
    }

    public static boolean
    isPlaintext(final MediaType mediaType) {
        if (mediaType == null) return false;
        if (TextUtils.equals(mediaType.type(), "text")) return true;
        final String subtype = mediaType.subtype().toLowerCase();
        return subtype.contains("x-www-form-urlencoded") ||
                subtype.contains("json") ||
                subtype.contains("xml") ||
                subtype.contains("html");
    }

    public static Charset
    getCharset(final MediaType mediaType) {
        // Uses the charset parameter of the content type and falls back to UTF-8. For example,
        // text/plain; charset=ISO-8859-1 decodes as ISO-8859-1, while a type without a charset, or
        // a null type, decodes as UTF-8.
        final Charset charset = mediaType != null ?
                mediaType.charset(StandardCharsets.UTF_8) :
                StandardCharsets.UTF_8;
        return charset != null ? charset : StandardCharsets.UTF_8;
    }

    public static String
    urlToString(final Request request) {
        return request != null ?
                request.url().toString() :
                "{null request}";
    }

    public static String
    bodyToString(final Request request) {
        String body = "{null RequestBody}";
        // The body is written into an in-memory buffer and then decoded. A null request, a null
        // body or a failed write leaves the placeholder.
        try {
            if (request == null) throw new Exception("Input request is null!!!");
            final RequestBody requestBody = request.body();
            if (requestBody == null) throw new Exception("RequestBody is null!!!");
            final Buffer output = new Buffer();
            requestBody.writeTo(output);
            body = output.readString(getCharset(requestBody.contentType()));
        } catch (final Exception ignored) {}
        return body;
    }

    public static String
    bodyToString(final Response rsp) {
        final String body = "{null ResponseBody}";
        String content;
        try {
            if (!HttpHeaders.hasBody(rsp)) throw new Exception("Response has no body!!!");
            final ResponseBody responseBody = rsp.body();
            if (responseBody == null) throw new Exception("ResponseBody is null!!!");
            final MediaType mediaType = responseBody.contentType();
            // Reading bytes() consumes the one-shot response body, so it cannot be read again
            // afterwards.
            content = isPlaintext(mediaType) ?
                    new String(responseBody.bytes(), getCharset(mediaType)) :
                    "{maybe [binary body], omitted!}";
        } catch (final Exception ignored) {
            return "{null ResponseBody}";
        }
        // Prefixes the status code, so a 500 with body oops gives "500\noops". An empty body falls
        // back to the placeholder, and any exception returns the placeholder without a code.
        return AppUtils.format("%d\n%s", rsp.code(), !TextUtils.isEmpty(content) ? content : body);
    }

    public static String
    exceptionToString(final Throwable t) {
        // The result can still be null when the throwable carries no message.
        return t != null ? t.getMessage() : "{None Throwable}";
    }

    public static void
    postExceptionLog(final String mark, final String host, final String req,
                     final String rsp, final String extra) {
        // Writes one entry under the given mark: the time, then the host after -->, the request
        // text, the response text after <--, and the extra detail, each on its own line.
        Logger.writeLog(mark, AppUtils.format("[CloudException][%s] --> %s\n%s\n<-- %s\n%s",
                AppUtils.now(), host, req, rsp, extra));
    }

    public static void
    postExceptionLog(final String mark, final Request req,
                     final Response rsp, final String extra) {
        postExceptionLog(mark, urlToString(req), bodyToString(req), bodyToString(rsp), extra);
    }

    public static void
    postExceptionLog(final String mark, final String url, final String req,
                     final Response rsp, final String extra) {
        postExceptionLog(mark, url, req, bodyToString(rsp), extra);
    }

    public static void
    postExceptionLog(final String mark, final Request req,
                     final Response rsp, final Throwable cause) {
        postExceptionLog(mark, urlToString(req), bodyToString(req), bodyToString(rsp), exceptionToString(cause));
    }

    public static void
    postExceptionLog(final String mark, final String url, final String req,
                     final Response rsp, final Throwable cause) {
        postExceptionLog(mark, url, req, bodyToString(rsp), exceptionToString(cause));
    }

}
