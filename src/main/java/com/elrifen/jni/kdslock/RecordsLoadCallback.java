/*
 * Handles the server response for the history records request. Success and failure both end by
 * posting the activity's finishSyncTask, so the sync-end step runs whatever the outcome. Only
 * success advances the loaded-record counter.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.ui.kdslock.KdsLockRecordsActivity;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.google.gson.JsonObject;

/**
 * 加载历史记录的回调
 */
public final class RecordsLoadCallback extends ResponseHandler<JsonObject> {
    public final KdsLockRecordsActivity activity;

    public RecordsLoadCallback(KdsLockRecordsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFail(HttpFailure data) {
        HttpFailure failure = (HttpFailure) data;
        // The failure details are not shown; the sync is simply ended.
        BaseTaskObject.postTask(activity.finishSyncTask);
    }

    @Override
    public final void onSucc(JsonObject data) {
        JsonObject json = (JsonObject) data;
        // Adds the size of additionalRecords as it is when the response arrives, for example 20
        // loaded plus 10 additional gives 30. The JSON body itself is not read.
        activity.loadedCount += activity.additionalRecords.size();

        BaseTaskObject.postTask(activity.finishSyncTask);
    }
}
