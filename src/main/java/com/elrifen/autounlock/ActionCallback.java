/*
 * Receives an operation's result, keyed by its op byte: either data or an error.
 */
package com.elrifen.autounlock;

import com.elrifen.home.model.AlfredError;

public interface ActionCallback {
    void onData(byte op, byte[] data);

    void onError(byte op, AlfredError error);
}
