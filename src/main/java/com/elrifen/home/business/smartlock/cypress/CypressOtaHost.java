/*
 * Extends LockConnection for OTA hosts and nests an empty listener interface.
 */
package com.elrifen.home.business.smartlock.cypress;

import com.elrifen.home.business.smartlock.LockConnection;

public interface CypressOtaHost extends LockConnection {

    interface CypressOtaListener {

    }
}
