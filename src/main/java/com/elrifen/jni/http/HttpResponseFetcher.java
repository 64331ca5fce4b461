/*
 * Wraps an HttpURLConnection to describe failed responses and to disconnect on close.
 * getFailureMessage returns null for 2xx codes, and otherwise returns the URL, the status code and
 * the error-stream text.
 */
package com.elrifen.jni.http;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public final class HttpResponseFetcher implements Closeable {
    public final HttpURLConnection connection;

    public HttpResponseFetcher(HttpURLConnection con) {
        connection = con;
    }

    /**
     * Returns an empty string when there is no error stream. Each line gets a trailing newline, so
     * CRLF bodies come back with plain newlines. Close errors are ignored, and any other throwable
     * is rethrown unchecked.
     */
    public static String readErrorStream(HttpURLConnection connection) {
        try {
            InputStream errorStream = connection.getErrorStream();
            if (errorStream == null) {
                return "";
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(errorStream));
            StringBuilder sb = new StringBuilder();
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                    sb.append('\n');
                }
            } finally {
                try {
                    br.close();
                } catch (Exception e2) {
                }
            }
            return sb.toString();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final String getFailureMessage() {
        boolean isSuccess;
        try {
            // Integer division by 100 keeps only the class of the code: 204 gives 2 and counts as
            // success, while 404 gives 4.
            isSuccess = connection.getResponseCode() / 100 == 2;
        } catch (IOException e) {
            isSuccess = false;
        }
        if (isSuccess) {
            return null;
        }
        try {
            // A 404 gives "Unable to fetch <url>. Failed with 404" followed by a newline and the
            // error body. If getResponseCode threw above, it may throw again here, and then the
            // logged exception message is returned.
            return "Unable to fetch " + connection.getURL() + ". Failed with " + connection.getResponseCode() + "\n" + readErrorStream(connection);
        } catch (IOException e) {
            com.elrifen.jni.log.Logger.error("get error failed ", e);
            return e.getMessage();
        }
    }

    @Override
    public final void close() {
        // After close, the connection cannot be read again.
        connection.disconnect();
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics erasure means the cast to T is not checked at runtime, so a checked exception
        // passes through unchanged. The method never returns normally; the return type only lets
        // callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
