/*
 * Reports an unlock result: bytes on success, or an AlfredError on failure.
 */
package com.elrifen.autounlock;

import com.elrifen.home.model.AlfredError;

public interface UnlockCallback {
    void onSuccess(byte[] password);

    void onFail(AlfredError errInfo);
}
