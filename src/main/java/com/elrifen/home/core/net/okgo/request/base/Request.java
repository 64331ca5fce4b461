package com.elrifen.home.core.net.okgo.request.base;

import com.elrifen.jni.callback.TransferCallback;
import com.elrifen.jni.http.HttpResult;
import com.elrifen.jni.httpclient.OkHttpClientHolder;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * One HTTP request on the shared client: execute() runs it on the calling thread, execute(callback)
 * runs it in the background and reports on the main thread.
 */
public abstract class Request<T, R extends Request> {
    public final String url;
    public Object tag;

    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public abstract okhttp3.Request generateRequest();

    public Call getRawCall() {
        return OkHttpClientHolder.getInstance().okHttpClient.newCall(generateRequest());
    }

    public Response execute() throws IOException {
        return getRawCall().execute();
    }

    /**
     * The body is converted on the network thread; a transport failure is retried up to the
     * holder's retryCount times before onError.
     */
    public void execute(final TransferCallback<T> callback) {
        final OkHttpClientHolder holder = OkHttpClientHolder.getInstance();
        getRawCall().enqueue(new Callback() {
            int retries;

            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled() && retries++ < holder.retryCount) {
                    call.clone().enqueue(this);
                    return;
                }
                deliver(false, new HttpResult<T>(null, e, call, null));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    deliver(true, new HttpResult<>(callback.convert(response), null, call, response));
                } catch (Throwable t) {
                    deliver(false, new HttpResult<T>(null, t, call, response));
                }
            }

            private void deliver(final boolean success, final HttpResult<T> result) {
                holder.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) callback.onSuccess(result);
                        else callback.onError(result);
                    }
                });
            }
        });
    }
}
