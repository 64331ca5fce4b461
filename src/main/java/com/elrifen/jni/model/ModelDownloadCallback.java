/*
 * Download callback that passes the target directory and file name to its FileDownloadCallback
 * base and reports each outcome through the owning manager's trace and error logging.
 */
package com.elrifen.jni.model;

import com.elrifen.jni.callback.FileDownloadCallback;
import com.elrifen.jni.http.HttpResult;

import java.io.File;

public final class ModelDownloadCallback extends FileDownloadCallback {
    public final ModelAbilityManager loader;
    public final String url;

    public ModelDownloadCallback(ModelAbilityManager loader, String directory, String fileName, String url) {
        super(directory, fileName);
        this.loader = loader;
        this.url = url;
    }

    @Override
    public final void onError(HttpResult<File> httpResult) {
        // Failure logs the requested URL kept in the field, while success below logs the path of
        // the file carried in the result.
        this.loader.error("\"%s\" download failed!!!", new Object[]{this.url});
    }

    @Override
    public final void onSuccess(HttpResult<File> httpResult) {
        this.loader.trace("\"%s\" download success ", new Object[]{httpResult.data.getPath()});
    }
}
