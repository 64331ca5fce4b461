package com.elrifen.home.ui.kdslock;

import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.KdsLockKey;
import com.elrifen.home.model.KdsLockRecord;
import com.elrifen.home.model.KdsLockRecordBean;
import com.elrifen.home.model.KdsLockRecordSet;
import com.elrifen.home.model.KeyOwnership;
import com.elrifen.home.model.Owner;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.kdslock.BaseLockActivity;
import com.elrifen.jni.kdslock.KdsLockRecordAdapter;
import com.elrifen.jni.kdslock.LoadMoreListener;
import com.elrifen.jni.kdslock.RecordsLoadCallback;
import com.elrifen.jni.kdslock.RecordsOwnersCallback;
import com.elrifen.jni.kdslock.RecordsRefreshListener;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SnackbarUtils;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Records of one lock ("LockID"): the cloud log in pages of CLOUD_INQUIRY_LIMIT, named after the
 * key owners. The records the lock keeps are read over Bluetooth and the new ones uploaded.
 */
public class KdsLockRecordsActivity extends BaseLockActivity {
    public KdsLock lock;
    public SwipeRefreshLayout refreshLayout;
    public KdsLockRecordAdapter recordAdapter;
    public final KdsLockRecordSet recordSet = new KdsLockRecordSet();
    public final KeyOwnership keyOwnership = new KeyOwnership();
    /**
     * The records of the last Bluetooth read that were new to the list, as uploaded.
     */
    public List<KdsLockRecord> additionalRecords = new ArrayList<>();
    /**
     * How many cloud records the list holds, the offset of the next page.
     */
    public int loadedCount;
    public boolean isLoading;

    @Override
    public final void initViews() {
        lock = getCurrentLock();
        if (lock == null) {
            finish();
            throw new IllegalArgumentException("Missing input argument LockID!");
        }
        setContentView(R.layout.activity_kds_lock_records);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.device_records_title);

        refreshLayout = findViewById(R.id.view_record_refresh);
        refreshLayout.setColorSchemeColors(AppUtils.getColor(R.color.afColorPrimary), AppUtils.getColor(R.color.afColorAccent));
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setOnRefreshListener(new RecordsRefreshListener(this));
        RecyclerView list = findViewById(R.id.view_record_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setItemAnimator(new DefaultItemAnimator());
        list.addOnScrollListener(new LoadMoreListener(this));
        recordAdapter = new KdsLockRecordAdapter();
        recordAdapter.timeZone = lock.getExt().getTimeZone();
        list.setAdapter(recordAdapter);

        // The owners come first so the records can be named; RecordsOwnersCallback then loads the
        // first page.
        refreshLayout.setRefreshing(true);
        isLoading = true;
        JSONObject params = new JSONObject();
        try {
            params.put("did", lock.getDid());
        } catch (JSONException ignored) {
        }
        ApiHolder.api.post("/v1/dev/keyperson", params, new RecordsOwnersCallback(this));

        // The lock's own records are read over Bluetooth; a lock reached only through its gateway
        // is not read.
        if (!lock.isWifiAccessable()) {
            addTask(syncTask);
        }
    }

    /**
     * Loads the next page of the cloud log from loadedCount.
     */
    public final void fetchCloudRecords() {
        JSONObject params = new JSONObject();
        try {
            params.put("did", lock.getDid());
            params.put("offset", loadedCount);
            params.put("limit", KdsLockRecordSet.CLOUD_INQUIRY_LIMIT);
        } catch (JSONException ignored) {
        }
        ApiHolder.deviceShareApi.post("/v1/dev/getlog", params, new ResponseHandler<KdsLockRecordBean>() {
            @Override
            public void onSucc(KdsLockRecordBean page) {
                List<KdsLockRecord> records = page.getRecords() == null ? new ArrayList<>() : page.getRecords();
                loadedCount += records.size();
                recordSet.addRecords(records, false);
                // A short page is the last one.
                recordAdapter.loadState = records.size() < KdsLockRecordSet.CLOUD_INQUIRY_LIMIT ? 2 : 0;
                isLoading = false;
                refreshLayout.setRefreshing(false);
                showRecords();
            }

            @Override
            public void onFail(HttpFailure failure) {
                recordAdapter.loadState = 0;
                isLoading = false;
                refreshLayout.setRefreshing(false);
                showRecords();
                SnackbarUtils.showMessage(getContentView(), failure.message, Snackbar.LENGTH_SHORT);
            }
        });
    }

    /**
     * Names unnamed records after the owner of their key and shows the whole set.
     */
    public final void showRecords() {
        for (KdsLockRecord record : recordSet) {
            if (!TextUtils.isEmpty(record.getName())) {
                continue;
            }
            KdsLockKey key = new KdsLockKey();
            key.setType(record.getType());
            key.setIndex(record.getIndex());
            Owner owner = keyOwnership.getOwner(key);
            if (owner != null) {
                record.setName(owner.getName());
            }
        }
        recordAdapter.records = new ArrayList<>(recordSet);
        recordAdapter.notifyDataSetChanged();
    }

    /**
     * Runs with the lock connected: reads its records (ML2 through command 25).
     */
    public final Runnable syncTask = new Runnable() {
        @Override
        public void run() {
            loading.show();
            if (lock.isDeviceML2()) {
                lockManager.getRecords(new LockRecordCallbackML2(KdsLockRecordsActivity.this));
            } else {
                lockManager.inquireRecords(new LockRecordCallback(KdsLockRecordsActivity.this));
            }
        }
    };

    public final Runnable finishSyncTask = new Runnable() {
        @Override
        public void run() {
            loading.dismiss();
            showRecords();
        }
    };

    /**
     * Ends a Bluetooth read: the handler of the command and its request are dropped, and the
     * records new to the list are uploaded (RecordsLoadCallback), or the read just ends.
     */
    public final void finishRead(byte command, List<KdsLockRecord> records) {
        lockManager.lockManager.removeHandler(command);
        lockManager.lockManager.removeBlockedTask(command);
        additionalRecords = recordSet.addRecords(records);
        if (additionalRecords.isEmpty()) {
            BaseTaskActivity.post(finishSyncTask);
        } else {
            ApiHolder.deviceShareApi.postLog(lock.getDid(), additionalRecords, new RecordsLoadCallback(this));
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Collects the record frames of command 4 (one record from byte 4 of each); the read ends one
     * second after the last frame.
     */
    public static final class LockRecordCallback implements Converter<byte[], Object> {
        public final KdsLockRecordsActivity outer;
        public final List<KdsLockRecord> records = new ArrayList<>();
        public final Runnable doneTask = new Runnable() {
            @Override
            public void run() {
                outer.finishRead((byte) 4, records);
            }
        };

        public LockRecordCallback(KdsLockRecordsActivity outer) {
            this.outer = outer;
        }

        @Override
        public final void onSucc(byte[] frame) {
            records.add(new KdsLockRecord(Arrays.copyOfRange(frame, 4, 13)));
            BaseTaskActivity.mainHandler.removeCallbacks(doneTask);
            BaseTaskActivity.postDelayed(1000L, doneTask);
        }

        @Override
        public final void onFail(Object error) {
            BaseTaskActivity.post(new KdsLockRecordsSyncErrorFirstRunnable(this));
        }
    }

    /**
     * ML2 form of LockRecordCallback, for the frames of command 25.
     */
    public static final class LockRecordCallbackML2 implements Converter<byte[], Object> {
        public final KdsLockRecordsActivity outer;
        public final List<KdsLockRecord> records = new ArrayList<>();
        public final Runnable doneTask = new Runnable() {
            @Override
            public void run() {
                outer.finishRead((byte) 25, records);
            }
        };

        public LockRecordCallbackML2(KdsLockRecordsActivity outer) {
            this.outer = outer;
        }

        @Override
        public final void onSucc(byte[] frame) {
            records.add(new KdsLockRecord(Arrays.copyOfRange(frame, 4, 13)));
            BaseTaskActivity.mainHandler.removeCallbacks(doneTask);
            BaseTaskActivity.postDelayed(1000L, doneTask);
        }

        @Override
        public final void onFail(Object error) {
            BaseTaskActivity.post(new KdsLockRecordsSyncErrorSecondRunnable(this));
        }
    }
}
