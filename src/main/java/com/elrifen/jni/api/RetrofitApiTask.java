package com.elrifen.jni.api;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.jni.callback3.HttpResult;
import com.elrifen.jni.checks.NullChecks;
import com.elrifen.jni.text.StringUtils;
import com.google.gson.GsonBuilder;

import javax.net.ssl.SSLException;

import kotlin.text.Regex;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Requires setBaseUrl before any call so that retrofit is set.
 */
public abstract class RetrofitApiTask extends BaseTaskObject {
    public Retrofit retrofit;

    public void setBaseUrl(String baseUrl) {
        if(!StringUtils.endsWith(baseUrl, "/")){
            baseUrl += "/";
        }

        NullChecks.checkParameterNotNull(baseUrl, "<set-?>");
        // Scalars is added before Gson so plain String bodies are handled as scalars before Gson
        // sees them.
        Retrofit build = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().disableHtmlEscaping().create()))
                .client(new OkHttpClient.Builder().build())
                .build();
        NullChecks.checkExpressionNotNull(build, "Builder()\n            .b…t())\n            .build()");
        retrofit = build;
    }

    /**
     * Never throws for a failed call: exceptions become an HttpResult holding the request and a
     * message.
     */
    public static HttpResult executeCall(Call call) {
        NullChecks.checkParameterNotNull(call, "call");
        try {
            Response response = call.execute();
            NullChecks.checkExpressionNotNull(response, "call.execute()");
            return new HttpResult(call.request(), response.code(), response.body());
        } catch (SSLException e) {
            String simpleName = SSLException.class.getSimpleName();
            try {
                String message = e.getMessage();
                NullChecks.checkNotNull(message);
                // Keeps only the first line of the SSL message; if that fails, the SSLException
                // class name is reported.
                message = new Regex("\\R").split(message, 2).get(0);
                if (message != null) {
                    simpleName = message;
                }
            } catch (Exception parseError) {
            }
            return new HttpResult(call.request(), simpleName);
        } catch (Exception e2) {
            // The message may be null for exceptions that carry none.
            return new HttpResult(call.request(), e2.getMessage());
        }
    }
}
