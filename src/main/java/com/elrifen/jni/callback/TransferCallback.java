package com.elrifen.jni.callback;

import com.elrifen.home.core.net.okgo.model.Progress;
import com.elrifen.jni.download.ResponseConverter;
import com.elrifen.jni.http.HttpResult;

/**
 * Transfer callback that also converts the response into a T; it gets the result or the error,
 * and progress is reported.
 */
public interface TransferCallback<T> extends ResponseConverter<T> {

    void onSuccess(HttpResult<T> result);

    void onError(HttpResult<T> result);

    void onProgress(Progress progress);
}
