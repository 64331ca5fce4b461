/*
 * Fetches event messages from the cloud in background threads, ten per page, either for one device
 * or, under the id "AccountMessages", for the user account. storeEventMessages merges each page
 * into AgreementSettings.eventMessageSets and counts fetched records per id in eventCountByDevice.
 * It then rebuilds the display list in AgreementSettings.eventMessageLists with a day-header
 * EventMessage before each day's run. DeviceFetchThread reloads page 1 for a list of ids and
 * replaces stored data; PageFetchThread appends the next page for one id, chosen from that count.
 * Only one thread of each kind runs at a time, and results reach the caller once through posted
 * ParamRunnables.
 */
package com.elrifen.jni.data;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.EventMessage;
import com.elrifen.home.model.EventMessageBean;
import com.elrifen.home.model.EventMessageSet;
import com.elrifen.home.model.RequestJsonObject;
import com.elrifen.jni.async.ParamRunnable;
import com.elrifen.jni.async.ResultCallback;
import com.elrifen.jni.callback3.HttpResult;
import com.elrifen.jni.cloudapi.ApiClient;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.inbox.InboxDataCallback;
import com.elrifen.jni.inbox.LoadMoreCallback;
import com.elrifen.jni.inbox.RefreshCallback;
import com.elrifen.jni.state.AgreementSettings;
import com.elrifen.jni.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EventMessageManager extends BaseTaskObject implements EventController {

    /**
     * Per id, the number of records received from the cloud, counted before merging into the set;
     * PageFetchThread derives the next page from it.
     */
    public static final HashMap eventCountByDevice = new HashMap<>();
    public static volatile EventMessageManager instance;
    public DeviceFetchThread deviceFetchThread;
    public PageFetchThread pageFetchThread;

    public EventMessageManager(){
        eventCountByDevice.clear();
    }

    public static synchronized EventMessageManager getInstance() {
        if (instance == null) {
            synchronized (EventMessageManager.class) {
                if (instance == null) {
                    instance = new EventMessageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Blocking call. The "AccountMessages" id goes to the user endpoint without a deviceId, and
     * every other id to the device endpoint; pages are 1-based with a limit of 10.
     */
    public static HttpResult requestEventPage(EventMessageManager instance, String deviceId, int pageIndex) {
        HttpResult result;
        if (!deviceId.equals("AccountMessages")) {
            instance.trace("# Fetching page No.%d device event messages of \"%s\" ...", pageIndex, deviceId);
            ApiClient client = ApiHolder.apiClient;
            result = client.postForResult("/v1/list-device-eventmsg", (new RequestJsonObject())
                    .add("deviceId", deviceId)
                    .add("limit", 10)
                    .add("page", pageIndex), EventMessageBean.class);
        } else {
            instance.trace("# Fetching page No.%d account event messages ...", pageIndex);
            ApiClient client = ApiHolder.apiClient;
            result = client.postForResult("/v1/list-user-eventmsg", (new RequestJsonObject())
                    .add("limit", 10)
                    .add("page", pageIndex), EventMessageBean.class);
        }
        return result;
    }

    /**
     * With replace, the count is reset to this page's size and the set is emptied first; without
     * it, the count grows, so 10 stored plus 10 new gives 20.
     */
    public static void storeEventMessages(EventMessageManager instance, String deviceId, List<EventMessage> messages, boolean replace) {
        instance.trace("# We got %d records from cloud", messages.size());
        HashMap eventMap = eventCountByDevice;
        int count = eventMap.get(deviceId) == null ? 0 : ((Integer) eventMap.get(deviceId)).intValue();
        eventMap.put(deviceId, replace ? messages.size() : count + messages.size());
        Map<String, EventMessageSet> accountMap = AgreementSettings.eventMessageSets;
        EventMessageSet messageSet = accountMap.get(deviceId);
        if (messageSet == null) {
            messageSet = new EventMessageSet();
        }
        if (replace) {
            messageSet.clear();
        }
        instance.trace("# Including additional %d records", messageSet.addEventMessages(messages, false).size());
        accountMap.put(deviceId, messageSet);
        Map listMap = AgreementSettings.eventMessageLists;
        // The list copies the set in its iteration order; headers are inserted wherever the day
        // changes along that order.
        ArrayList dataset = new ArrayList<>(messageSet);
        // Insert a day header before each run of messages from the same day
        EventMessage previous;
        // A list that does not already start with a header gets one built from its first message's
        // time.
        if (dataset.size() > 0) {
            previous = (EventMessage) dataset.get(0);
            if (!previous.isHead()) {
                previous = new EventMessage(previous.getEventTime());
                dataset.add(0, previous);
            }
        } else {
            previous = null;
        }
        // previous always holds the latest header, so each message is compared with its run's
        // header. Inserting at i shifts the message to i+1, where the next pass compares it with
        // the header built from its own time.
        for (int i = 0; i < dataset.size(); i++) {
            EventMessage current = (EventMessage) dataset.get(i);
            if (current.isHead()) {
                previous = current;
            } else if (!current.isSameDay(previous)) {
                previous = new EventMessage(current.getEventTime());
                dataset.add(i, previous);
            }
        }
        listMap.put(deviceId, dataset);
    }

    @Override
    public void addDevices(List<String> deviceIds, InboxDataCallback callback) {
        Thread deviceFetchThread = this.deviceFetchThread;
        if (deviceFetchThread == null || !deviceFetchThread.isAlive()) {
            DeviceFetchThread fetchThread = new DeviceFetchThread(deviceIds, callback);
            this.deviceFetchThread = fetchThread;
            fetchThread.start();
            return;
        }
        callback.onFail(AppUtils.getString(R.string.error_internal_error));
    }

    @Override
    public void clearAll() {
        AgreementSettings.eventMessageSets.clear();
        AgreementSettings.eventMessageLists.clear();
        eventCountByDevice.clear();
    }

    /**
     * Appends the next page for one id; a still-running page fetch makes it fail at once.
     */
    @Override
    public void bindDevice(String deviceId, LoadMoreCallback callback) {
        Thread pageFetchThread = this.pageFetchThread;
        if (pageFetchThread == null || !pageFetchThread.isAlive()) {
            PageFetchThread fetchThread = new PageFetchThread(deviceId, callback);
            this.pageFetchThread = fetchThread;
            fetchThread.start();
            return;
        }
        callback.onFail(AppUtils.getString(R.string.error_internal_error));
    }

    @Override
    public List<EventMessage> getEvents2(String deviceId) {
        Map<String, List<EventMessage>> accountMap = AgreementSettings.eventMessageLists;
        synchronized (accountMap) {
            List<EventMessage> datasets = accountMap.get(deviceId);
            if (datasets == null) {
                return new ArrayList<>();
            }
            return datasets;
        }
    }

    @Override
    public void queryEvents(String deviceId, RefreshCallback callback) {
        Thread deviceFetchThread = this.deviceFetchThread;
        if (deviceFetchThread == null || !deviceFetchThread.isAlive()) {
            List<String> deviceIdList = Collections.singletonList(deviceId);
            DeviceFetchThread fetchThread = new DeviceFetchThread(deviceIdList, callback);
            this.deviceFetchThread = fetchThread;
            fetchThread.start();
            return;
        }
        callback.onFail(AppUtils.getString(R.string.error_internal_error));
    }

    /**
     * The callback is nulled after its first use, so success and failure cannot both reach it. The
     * callers set argument before posting.
     */
    public abstract class FetchThread<T> extends Thread {

        public ResultCallback<T, String> callback;
        public final ParamRunnable<T> successCallback = (new ParamRunnable<T>() {

            @Override
            public final void execute(T t) {
                ResultCallback<T, String> callback = FetchThread.this.callback;
                if (callback == null) {
                    return;
                }
                FetchThread.this.callback.onSucc(t);
                FetchThread.this.callback = null;
            }
        });
        public final ParamRunnable failureCallback = (new ParamRunnable() {

            @Override
            public final void execute(Object object) {
                String alfredError = (String) object;
                ResultCallback<T, String> callback = FetchThread.this.callback;
                if (callback == null) {
                    return;
                }
                FetchThread.this.callback.onFail(alfredError);
                FetchThread.this.callback = null;
            }
        });
    }

    public final class DeviceFetchThread extends FetchThread<Void> {

        public final List<String> deviceIds;

        @Override
        public void run() {
            // The lock on eventMessageLists is held across all network calls, so getEvents2 waits
            // until the whole fetch finishes.
            synchronized (AgreementSettings.eventMessageLists) {
                for (String deviceId2 : deviceIds) {
                    // A failed id is logged and skipped; success is still posted after the loop,
                    // even if every request failed.
                    HttpResult result = requestEventPage(EventMessageManager.this, deviceId2, 1);
                    if(result.success && result.data != null) {
                        storeEventMessages(EventMessageManager.this, deviceId2
                                , ((EventMessageBean) result.data).getEvents(), true);
                    } else {
                        error("# Fetch event messages failed!");
                    }
                }
                postTask(successCallback);
            }
            return;
        }

        public DeviceFetchThread(List<String> list, ResultCallback<Void, String> callback) {
            this.deviceIds = list;
            this.callback = callback;
        }
    }

    public final class PageFetchThread extends FetchThread<Boolean> {

        public final String deviceId;

        @Override
        public void run() {
            synchronized (AgreementSettings.eventMessageLists) {
                HashMap eventMap = eventCountByDevice;
                Integer count = (Integer) (eventMap.get(deviceId) == null ? 0 : eventMap.get(deviceId));
                // Page from the fetched count: 0 gives page 1, and 25 gives 25/10+1 = 3.
                int pageIndex = count / 10 + 1;
                HttpResult result2 = requestEventPage(EventMessageManager.this, deviceId, pageIndex);
                if (result2.success && result2.data != null) {
                    List<EventMessage> messageList = ((EventMessageBean) result2.data).getEvents();
                    EventMessageManager.this.storeEventMessages(EventMessageManager.this, deviceId, messageList, false);
                    // The argument is true when the page held fewer than 10 records, for example 7
                    // of 10.
                    successCallback.argument = Boolean.valueOf(messageList.size() < 10);
                    BaseTaskObject.postTask(successCallback);
                    return;
                }
                EventMessageManager.this.error("# Fetch event messages failed!");
                AlfredError alfredError = AlfredError.REQUEST_FAILED;
                // Failure hands the caller REQUEST_FAILED's description string, not the error
                // object.
                failureCallback.argument = (alfredError.toDescription());
                BaseTaskObject.postTask(failureCallback);
            }
        }

        public PageFetchThread(String deviceId2, LoadMoreCallback callback) {
            this.deviceId = deviceId2;
            this.callback = callback;
        }
    }
}
