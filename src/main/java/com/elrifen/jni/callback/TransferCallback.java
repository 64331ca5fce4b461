package com.elrifen.jni.callback;

import com.elrifen.home.core.net.okgo.model.Progress;
import com.elrifen.jni.download.ResponseConverter;
import com.elrifen.jni.result.HttpResult;

/**
 * Transfer callback that also converts the response into a T; results are registered and removed,
 * and progress is reported.
 */
public interface TransferCallback<T> extends ResponseConverter<T> {

    void addCallback(HttpResult<T> result);

    void removeCallback(HttpResult<T> result);

    void onProgress(Progress progress);
}
