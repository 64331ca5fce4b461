/*
 * Contract for per-device event data: adding devices or binding one with inbox callbacks, querying
 * and returning a device's events, and clearing everything. DeviceManagerFacade forwards its event
 * calls here.
 */
package com.elrifen.jni.data;

import com.elrifen.home.model.EventMessage;
import com.elrifen.jni.inbox.InboxDataCallback;
import com.elrifen.jni.inbox.LoadMoreCallback;
import com.elrifen.jni.inbox.RefreshCallback;

import java.util.List;

public interface EventController {
    void addDevices(List<String> deviceIds, InboxDataCallback inboxDataCallback);

    void bindDevice(String deviceId, LoadMoreCallback loadMoreCallback);

    void clearAll();

    List<EventMessage> getEvents2(String deviceId);

    void queryEvents(String deviceId, RefreshCallback refreshCallback);
}
