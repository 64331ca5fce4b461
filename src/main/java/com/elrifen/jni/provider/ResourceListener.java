/*
 * Callback contract whose two methods each receive a ServiceEvent.
 */
package com.elrifen.jni.provider;

import com.elrifen.jni.events.ServiceEvent;

public interface ResourceListener {

    void onServiceEvent(ServiceEvent e);

    void onResourceEvent(ServiceEvent resource);
}
