/*
 * Turns a download response into a File through a FileConverter made from the given directory and
 * file name. The callback registers itself as that converter's progress listener, and closes the
 * response once the file is returned.
 */
package com.elrifen.jni.callback;

import com.elrifen.jni.download.FileConverter;
import com.elrifen.jni.network.BaseCallback;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

public abstract class FileDownloadCallback extends BaseCallback<File> {
    public final FileConverter helper;

    public FileDownloadCallback(String destDirectory, String filename) {
        helper = new FileConverter(destDirectory, filename);
        helper.progressListener = this;
    }

    @Override
    public final File convert(Response response) throws IOException {
        File file = helper.convert(response);
        response.close();
        return file;
    }
}
