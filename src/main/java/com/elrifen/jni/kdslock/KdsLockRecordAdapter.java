/*
 * A record list adapter for KdsLockRecord items that passes null for all three superclass
 * constructor arguments.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.model.KdsLockRecord;
import com.elrifen.jni.devicelist.RecordListAdapter;

public final class KdsLockRecordAdapter extends RecordListAdapter<KdsLockRecord> {

    public KdsLockRecordAdapter() {
        super(null, null, null);
    }
}
