/*
 * Shows the settings screen for one lock and keeps each row's summary current. initViews loads the
 * lock from lockRepository by lockId, inflates the layout and attaches a click listener to each
 * row. It hides rows the lock does not support or whose share level excludes them, then registers
 * with EventBus. onResumeWork and both event handlers lead to refreshDetails, which reloads the
 * lock, rewrites every row description and posts a cloud request for share-key owners handled by
 * OwnersCallback. The `lock` field is shared state that refreshes may replace. refreshDetails uses
 * the view fields, so it relies on initViews having bound them first.
 */
package com.elrifen.home.ui.kdslock;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrifen.home.R;
import com.elrifen.home.model.DeviceType;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.SharedKeyOwnership;
import com.elrifen.home.widget.TallLabelView;
import com.elrifen.jni.cloudapi.ApiClient;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.kdslock.AccessCardsClickListener;
import com.elrifen.jni.kdslock.AutoUnlockClickListener;
import com.elrifen.jni.kdslock.AutoUnlockDebugClickListener;
import com.elrifen.jni.kdslock.AwayModeClickListener;
import com.elrifen.jni.kdslock.BaseLockActivity;
import com.elrifen.jni.kdslock.BasicSettingsClickListener;
import com.elrifen.jni.kdslock.LocationDebugClickListener;
import com.elrifen.jni.kdslock.OpenAutoLockListener;
import com.elrifen.jni.kdslock.OpenInsideLockListener;
import com.elrifen.jni.kdslock.OwnersCallback;
import com.elrifen.jni.kdslock.PinKeysClickListener;
import com.elrifen.jni.kdslock.PowerSaveClickListener;
import com.elrifen.jni.kdslock.SharedKeysClickListener;
import com.elrifen.jni.kdslock.TouchKeysClickListener;
import com.elrifen.jni.event.DeviceCheckEvent;
import com.elrifen.jni.event.DeviceDetailsEvent;
import com.elrifen.jni.event.DeviceSettingsChangedEvent;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class KdsLockSettingsActivity extends BaseLockActivity {
    /**
     * Current lock record. refreshDetails replaces it when the repository returns a copy and keeps
     * the old object when the lookup fails.
     */
    public KdsLock lock;
    public SharedKeyOwnership sharedKeyOwnership;
    public TextView deviceNameView;
    public TallLabelView pinKeysView;
    public TallLabelView fingerprintsView;
    public TallLabelView accessCardsView;
    public TallLabelView bluetoothKeysView;
    public TallLabelView awayModeView;
    public TallLabelView autoUnlockView;
    public TallLabelView autoLockView;
    public TallLabelView corridorModeView;
    public TallLabelView insideLockView;
    public TallLabelView powerSaveView;

    @Override
    public final void initViews() {
        // Cleared first so that a failed lookup leaves null and trips the check below, instead of
        // keeping an object from an earlier call.
        lock = null;
        KdsLock localData = lockRepository.findLock(lockId);
        if (localData == null) {
            printFormatted("Missing local data!(\"%s\")", lockId);
        } else lock = localData;

        // Despite the message, this fires whenever the repository has no record for lockId, not
        // only when the argument is absent.
        if (lock == null) throw new IllegalArgumentException("Missing input argument LockID!");

        sharedKeyOwnership = new SharedKeyOwnership();

        setContentView(R.layout.activity_kds_lock_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        // getSupportActionBar is non-null here because the toolbar was installed on the line
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.device_setting_title);

        ((ConstraintLayout) findViewById(R.id.lyt_dev_setting_basic)).setOnClickListener(new BasicSettingsClickListener(this));
        ((ImageView) findViewById(R.id.img_dev_lock)).setImageDrawable(lock.showIcon());
        deviceNameView = findViewById(R.id.txt_dev_name);

        ((ConstraintLayout) findViewById(R.id.lyt_dev_setting_debug)).setVisibility(View.GONE);
        ((ConstraintLayout) findViewById(R.id.view_dev_setting_location_debug)).setOnClickListener(new LocationDebugClickListener(this));
        ((ConstraintLayout) findViewById(R.id.view_dev_setting_service_debug)).setOnClickListener(new AutoUnlockDebugClickListener(this));

        ((ConstraintLayout) findViewById(R.id.lyt_dev_setting_keys)).setVisibility(lock.isShared() ? View.GONE : View.VISIBLE);
        // The key section above and the Bluetooth row are hidden for shared locks. Each key row is
        // also gated by its own capability flag, so an owned lock without PIN support still hides
        // this row.
        pinKeysView = findViewById(R.id.view_dev_setting_pin_keys);
        pinKeysView.setOnClickListener(new PinKeysClickListener(this));
        pinKeysView.setVisibility(lock.isSupportPinKey() ? View.VISIBLE : View.GONE);
        fingerprintsView = findViewById(R.id.view_dev_setting_fingerprints);
        fingerprintsView.setOnClickListener(new TouchKeysClickListener(this));
        fingerprintsView.setVisibility(lock.isSupportFingerprint() ? View.VISIBLE : View.GONE);
        accessCardsView = findViewById(R.id.view_dev_setting_access_cards);
        accessCardsView.setOnClickListener(new AccessCardsClickListener(this));
        accessCardsView.setVisibility(lock.isSupportAccessCard() ? View.VISIBLE : View.GONE);
        bluetoothKeysView = findViewById(R.id.view_dev_setting_bluetooth_keys);
        bluetoothKeysView.setOnClickListener(new SharedKeysClickListener(this));
        bluetoothKeysView.setVisibility(lock.isShared() ? View.GONE : View.VISIBLE);

        ((ConstraintLayout) findViewById(R.id.lyt_dev_setting_lock)).setVisibility(lock.isLevelMaster() ? View.VISIBLE : View.GONE);
        // The away-mode and power-save rows have no capability check, so they are visible whenever
        // the lock section is.
        awayModeView = findViewById(R.id.view_dev_setting_away_mode);
        awayModeView.setOnClickListener(new AwayModeClickListener(this));
        autoUnlockView = findViewById(R.id.view_dev_setting_auto_unlock);
        autoUnlockView.setOnClickListener(new AutoUnlockClickListener(this));
        autoUnlockView.setVisibility(lock.isSupportAutoUnlock() ? View.VISIBLE : View.GONE);
        autoLockView = findViewById(R.id.view_dev_setting_auto_lock);
        autoLockView.setOnClickListener(new OpenAutoLockListener(this));
        autoLockView.setVisibility(lock.isSupportAutolock() ? View.VISIBLE : View.GONE);
        // The corridor-mode row gets no click listener. It only displays the current state.
        corridorModeView = findViewById(R.id.view_dev_setting_aisle_mode);
        corridorModeView.setVisibility(lock.isSupportCorridorMode() ? View.VISIBLE : View.GONE);
        insideLockView = findViewById(R.id.view_dev_setting_inside_lock);
        insideLockView.setOnClickListener(new OpenInsideLockListener(this));
        insideLockView.setVisibility(lock.isSupportInsidelock() ? View.VISIBLE : View.GONE);
        // ML2 devices use the white arrow icon as the row tail. All other devices use the regular
        // one.
        insideLockView.setTail(lock.isDeviceML2() ? R.drawable.icon_next_white : R.drawable.icon_next);
        powerSaveView = findViewById(R.id.view_dev_setting_power_save);
        powerSaveView.setOnClickListener(new PowerSaveClickListener(this));

        // Paired with the unregister in releaseResources. EventBus rejects a second registration
        // of the same subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void releaseResources() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void onResumeWork() {
        // The summaries are refreshed on every resume. A DeviceCheckEvent is posted only when the
        // lock is reachable over Wi-Fi.
        refreshDetails();
        if (lock.isWifiAccessable())
            EventBus.getDefault().post(new DeviceCheckEvent(lock.getDeviceID(), DeviceType.DOOR_LOCK));
    }

    /**
     * refresh device details from remote and local data source
     */
    public final void refreshDetails() {
        // The reload goes by getDid, whereas initViews looked up by lockId. On a miss the previous
        // object stays, so the screen keeps its last known values.
        String did = lock.getDid();
        KdsLock localData = lockRepository.findLock(did);
        if (localData == null) {
            printFormatted("Missing local data!(\"%s\")", did);
        } else lock = localData;
        KdsLock dev = lock;

        // A shared lock shows the alias of its shared key, and an owned lock shows the device
        // name.
        deviceNameView.setText(dev.isShared() ? dev.getExt().getSharedKey().getAlias() : dev.getExt().getName());
        // pickKeys takes a key type code: 0 for PIN keys, 4 for fingerprints (the same type the
        // fingerprint screens use), 3 for access cards. Each row shows the count, for example "2"
        // when two fingerprints are stored.
        pinKeysView.setDescription(String.valueOf(dev.getExt().pickKeys(0).size()));
        fingerprintsView.setDescription(String.valueOf(dev.getExt().pickKeys(4).size()));
        accessCardsView.setDescription(String.valueOf(dev.getExt().pickKeys(3).size()));
        ApiClient apiClient = ApiHolder.apiClient;
        String devDid = dev.getDid();
        OwnersCallback callback = new OwnersCallback(this);
        // The request body is {"did": devDid}. The key is a literal, so put cannot fail here,
        // which is why the catch is empty.
        JSONObject object = new JSONObject();
        try {
            object.put("did", devDid);
        } catch (JSONException e) {
        }
        // This request is sent on every refresh, including each one triggered by an event.
        // OwnersCallback receives the reply along with this activity.
        apiClient.postJson("/v1/dev/sharekeyperson", object, callback);
        // Each toggle row shows the shared on/off strings based on the matching flag in the lock's
        // extension data.
        awayModeView.setDescription(dev.getExt().isAwayMode() ? R.string.common_turn_on : R.string.common_turn_off);
        autoUnlockView.setDescription(dev.isAutoUnlockEnable() ? R.string.common_turn_on : R.string.common_turn_off);
        // The auto-lock row is the only one whose text is formatted by the lock itself.
        autoLockView.setDescription(dev.printAutoLock());
        corridorModeView.setDescription(dev.getExt().isCorridorMode() ? R.string.common_turn_on : R.string.common_turn_off);
        insideLockView.setDescription(dev.getExt().isInsideLock() ? R.string.common_turn_on : R.string.common_turn_off);
        powerSaveView.setDescription(dev.getExt().isPowerSave() ? R.string.common_turn_on : R.string.common_turn_off);
    }

    /**
     * 设备详情拉取完成回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvDeviceGotDetails(DeviceDetailsEvent event) {
        printFormattedChunked("EvDeviceGotDetails(\"%s\")", event.deviceId);
        // This handler matches by getDeviceID, while the settings-changed handler matches by
        // getDid, because the two events carry different identifiers.
        String deviceId = lock.getDeviceID();
        // TextUtils.equals treats two nulls as equal and one null as unequal without throwing.
        if (TextUtils.equals(event.deviceId, deviceId)) {
            refreshDetails();
        }
    }

    /**
     * 设备详情变更回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvDeviceSettingsChanged(DeviceSettingsChangedEvent event) {
        printFormattedChunked("EvDeviceSettingsChanged(\"%s\")", event.did);
        String did = lock.getDid();
        // Events for any other lock are logged and dropped without touching the screen.
        if (!TextUtils.equals(event.did, did)) {
            printLongBuffered("Incoming message not for current device");
            return;
        }
        refreshDetails();
    }
}
