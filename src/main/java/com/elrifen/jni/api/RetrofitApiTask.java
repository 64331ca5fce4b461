/*
 * Builds a Retrofit client for a base URL and runs Retrofit calls synchronously, turning every
 * outcome into an HttpResult instead of a thrown exception. The retrofit field stays null until
 * setBaseUrl runs, and each later call replaces it with a new instance and a new OkHttp client.
 */
package com.elrifen.jni.api;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.jni.callback3.HttpResult;
import com.google.gson.GsonBuilder;

import java.util.Objects;

import javax.net.ssl.SSLException;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public abstract class RetrofitApiTask extends BaseTaskObject {
    public Retrofit retrofit;

    public void setBaseUrl(String baseUrl) {
        // Retrofit rejects a base URL without a trailing slash, so one is appended; a base ending
        // in /v1 becomes /v1/.
        if(!baseUrl.endsWith("/")){
            baseUrl += "/";
        }

        // Retrofit uses the first converter that accepts a type, so scalars comes first. String
        // and primitive bodies stay plain text, and all other types go through Gson.
        Retrofit build = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().disableHtmlEscaping().create()))
                .client(new OkHttpClient.Builder().build())
                .build();
        retrofit = build;
    }

    /**
     * Blocks on execute and never throws except for a null call. A non-2xx response still yields
     * its code and body, which Retrofit leaves null for errors.
     */
    public static HttpResult executeCall(Call call) {
        Objects.requireNonNull(call, "call");
        try {
            Response response = call.execute();
            return new HttpResult(call.request(), response.code(), response.body());
        } catch (SSLException e) {
            String simpleName = SSLException.class.getSimpleName();
            try {
                String message = e.getMessage();
                // Keeps only the first line of the message. A null message makes split throw, and
                // the catch then keeps the class simple name.
                message = message.split("\\R", 2)[0];
                if (message != null) {
                    simpleName = message;
                }
            } catch (Exception parseError) {
            }
            return new HttpResult(call.request(), simpleName);
        } catch (Exception e2) {
            return new HttpResult(call.request(), e2.getMessage());
        }
    }
}
