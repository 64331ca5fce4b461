/*
 * Immutable failure value made of a code and a message; constructors without a code use -1, and
 * the no-argument form reads its message from a string resource.
 */
package com.elrifen.jni.callback3;

import com.elrifen.home.R;
import com.elrifen.jni.util.AppUtils;

public final class
HttpFailure {

    public final int code;
    public final String message;

    public HttpFailure(final int code, final String message) {
        this.code = code;
        this.message = message;
    }

    public HttpFailure(final String message) {
        this(-1, message);
    }

    public HttpFailure() {
        this(-1, AppUtils.getString(R.string.error_server_access));
    }

    @Override
    public final String
    toString() {
        // Renders as, for example, { 404, "Not found" }, and quotes inside the message are not
        // escaped.
        return AppUtils.format("{ %d, \"%s\" }", this.code, this.message);
    }

}
