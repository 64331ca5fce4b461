/*
 * Lists one type of lock key for a single lock and lets the user add, delete, reassign and
 * reschedule keys, keeping the lock, the local repository and the cloud in step. Before acting on
 * a Bluetooth lock that has not been synced, checkKeys reads the keys from the lock.
 * pendingIndexCallback carries the interrupted user action through that read, and onKeyCheckDone
 * or onEvDeviceGotDetails posts it when the read ends. The sync state (newKeys, localKeyBytes, the
 * lock's local schedules) is diffed by syncLockKeys and written back by applyKeyChanges or
 * replaceAllKeys. Locks reachable over Wi-Fi are driven through LockCommands at once, and the
 * others through tasks queued with addTask or addUiTask. Child screens report back through
 * onActivityResult by request code, and subclasses supply the key type, code type, index rules and
 * new-key screen.
 */
package com.elrifen.jni.kdslock;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.business.smartlock.LockController;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.DeviceType;
import com.elrifen.home.model.FamilyKey;
import com.elrifen.home.model.FamilyMember;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.KdsLockKey;
import com.elrifen.home.model.KeyOwnership;
import com.elrifen.home.model.Owner;
import com.elrifen.home.ui.family.FamilyMemberToAssignActivity;
import com.elrifen.home.ui.kdslock.KdsLockKeyScheduleActivity;
import com.elrifen.jni.resources.PostKeyAdded;
import com.elrifen.jni.async.ParamRunnable;
import com.elrifen.jni.async.ParamRunnable2;
import com.elrifen.jni.callback.BaseCallback;
import com.elrifen.jni.cloudapi.ApiClient;
import com.elrifen.jni.common.ByteUtils;
import com.elrifen.jni.data.AutoUnlockManager;
import com.elrifen.jni.data.LockKeyChecker;
import com.elrifen.jni.device.LockCommands;
import com.elrifen.jni.dialog.BottomMenuDialog;
import com.elrifen.jni.dialog.NotifyDialog;
import com.elrifen.jni.event.DeviceCheckEvent;
import com.elrifen.jni.event.DeviceDetailsEvent;
import com.elrifen.jni.event.RefreshDevicesEvent;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.helpers.DeferredTask;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.runners.DispatchTask;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SnackbarUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LockKeysActivity extends BaseLockActivity implements KdsLockKeyAdapter.KeyListHost
{
    public static final int START_INDEX = 0;

    public BottomMenuDialog.MenuItem editScheduleItem;
    /**
     * Action to resume once a key sync finishes. onKeyCheckDone and onEvDeviceGotDetails post it,
     * and each callback stored here sets it back to null when it runs, so it fires only once.
     */
    public ParamRunnable2<Integer> pendingIndexCallback;
    public KdsLock lock;
    /**
     * Keys of this screen's type, refilled from lock.getExt().pickKeys after each change.
     * refreshList hands this same list to the adapter, so it is cleared and refilled rather than
     * replaced.
     */
    public List<KdsLockKey> keys;
    /**
     * Bitmap of used key slots read from a non-ML2 lock, most significant bit first. Lock index i
     * is bit 128 >> (i % 8) of byte i / 8, so index 11 is mask 0x10 in byte 1. Null means not yet
     * synced.
     */
    public byte[] localKeyBytes;
    /**
     * Key list read from the lock during a sync. For ML2 locks it is the full list used by
     * replaceAllKeys and by the schedule upload, and an empty list makes needsFullSync ask for a
     * read.
     */
    public ArrayList<KdsLockKey> newKeys;
    /**
     * Differences produced by syncLockKeys, or set to a single created key in onActivityResult,
     * and applied by applyKeyChanges.
     */
    public ArrayList<KdsLockKey> increasedKeys;
    public ArrayList<KdsLockKey> decreasedKeys;
    public KeyOwnership keyOwnership;
    /**
     * Key and owner ids of an ownership change waiting to be sent. changeKeyOwner reads them, and
     * an empty new owner id stands for unassigning the key.
     */
    public KdsLockKey pendingKey;
    public String pendingOldOwnerId;
    public String pendingNewOwnerId;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView keyList;
    public LinearLayoutManager layoutManager;
    public KdsLockKeyAdapter adapter;
    public BottomMenuDialog actionMenu;
    public ArrayList<BottomMenuDialog.MenuItem> menuItems;
    public BottomMenuDialog.MenuItem assignItem;
    public BottomMenuDialog.MenuItem changeOwnerItem;
    public BottomMenuDialog.MenuItem unassignItem;
    public BottomMenuDialog.MenuItem deleteItem;
    
    /**
     * Shared instance placed in pendingIndexCallback when adding a key first needs a sync.
     */
    public final ChooseIndexCallback chooseIndexCallback = new ChooseIndexCallback(this);
    /**
     * Runs after a sync started by the delete action. params holds the list position and the lock
     * index captured at tap time. The delete only goes ahead if that position still exists and
     * still holds the same lock index, because the sync may have shrunk or reordered keys.
     */
    public final ParamRunnable2<Integer> deleteAfterSyncCallback = new ParamRunnable2<Integer>() {
        @Override
        public void execute(Integer[] keyValue)
        {
            pendingIndexCallback = null;
            if ((keyValue[0] < keys.size()) && (keyValue[1] == keys.get(keyValue[0]).getIndex()))
            {
                confirmDeleteKey(keyValue[0]);
            }
        }
    };
    /**
     * Makes the same position check as deleteAfterSyncCallback, then opens the schedule editor at
     * once for Wi-Fi locks or through the UI task queue otherwise. This matches the path taken
     * when no sync is needed.
     */
    public final ParamRunnable2<Integer> editScheduleAfterSyncCallback = new ParamRunnable2<Integer>() {
        @Override
        public void execute(Integer[] keyValue)
        {
            pendingIndexCallback = null;
            if ((keyValue[0] < keys.size()) && (keyValue[1] == keys.get(keyValue[0]).getIndex()))
            {
                editScheduleCallback.argument = keyValue[0];
                if (lock.isWifiAccessable())
                {
                    BaseTaskActivity.post(editScheduleCallback);
                }
                else
                {
                    addUiTask(editScheduleCallback);
                }
            }
        }
    };
    /**
     * Bluetooth key read, queued by checkKeys. ML2 locks get the complex check with
     * KeysSyncCallback and other locks get the simple check with LocalKeysSyncCallback. Both
     * callbacks receive this activity so the results reach this screen.
     */
    public final Runnable checkKeysTask = new Runnable() {
        @Override
        public void run()
        {
            loading.show();
            printFormattedChunked("# Checking lock keys ...");
            LockKeyChecker checker = LockKeyChecker.getInstance(lock.getDid(), getLockCodeType());
            if (lock.isDeviceML2())
            {
                checker.startComplexCheck(new KeysSyncCallback(LockKeysActivity.this));
            }
            else
            {
                checker.startSimpleCheck(new LocalKeysSyncCallback(LockKeysActivity.this));
            }
        }
    };
    
    /**
     * Reads key schedules from the lock through AutoUnlockManager and hands the result to
     * LocalKeySchedulesCallback.
     */
    public final Runnable checkSchedulesTask = new Runnable() {
        @Override
        public void run()
        {
            printFormattedChunked("# Checking lock key schedules ...");
            AutoUnlockManager.getInstance().checkLockKeySchedules(new LocalKeySchedulesCallback(LockKeysActivity.this));
        }
    };
    
    /**
     * Listener for the Wi-Fi check request sent by checkKeys. On success the follow-up
     * DispatchTask is posted 5000 ms later rather than at once. Any error goes through
     * reportError, which also drops the sync state.
     */
    public final BaseCallback checkKeysListener = new BaseCallback() {
        @Override
        public void onError(AlfredError error)
        {
            reportError(LockKeysActivity.this, error.toDescription());
        }
        
        @Override
        public void onSuccess()
        {
            printFormattedChunked("# Check lock keys success, but we should fetch new data wait for a while ...");
            BaseTaskActivity.postDelayed(5000L, new DispatchTask(LockKeysActivity.this, 14));
        }
    };
    
    /**
     * Diffs the keys just read from the lock (newKeys) against the shown list (keys).
     * increasedKeys gets every new key that equals no old key: for old {1, 2} and new {2, 3} it is
     * {3}. With no difference, ML2 locks still rebuild their list from newKeys and the flow moves
     * on to schedules. Otherwise the changes go to the cloud first through LockKeysLoadCallback.
     */
    public static void syncLockKeys(LockKeysActivity owner)
    {
        owner.printFormattedChunked("# Sync lock keys ...");
        BaseTaskActivity.logFormatted("# old keys: %s", AppUtils.listToString(owner.keys));
        BaseTaskActivity.logFormatted("# new keys: %s", AppUtils.listToString(owner.newKeys));
        
        // Both diff lists are cleared before refilling, so entries from an earlier sync do not
        // carry over.
        owner.increasedKeys.clear();
        ArrayList<KdsLockKey> addedKeys = new ArrayList<>(owner.newKeys);
        addedKeys.removeAll(owner.keys);
        owner.increasedKeys.addAll(addedKeys);
        owner.printFormatted("# increased keys: %s", AppUtils.listToString(owner.increasedKeys));
        owner.decreasedKeys.clear();
        owner.decreasedKeys.addAll(AppUtils.difference(owner.keys, owner.newKeys));
        owner.printFormatted("# decreased keys: %s", AppUtils.listToString(owner.decreasedKeys));
        
        if ((owner.increasedKeys.size() == 0) && (owner.decreasedKeys.size() == 0))
        {
            owner.printFormattedChunked("# Local keys were not changed!");
            if (owner.lock.isDeviceML2())
            {
                owner.replaceAllKeys();
            }
            owner.syncKeySchedules();
        }
        else
        {
            owner.printFormattedChunked("# Updating keys to cloud ...");
            ApiHolder.deviceShareApi.postKeys(owner.lockId, owner.increasedKeys, owner.decreasedKeys,
                                          new LockKeysLoadCallback(owner));
        }
    }

    /**
     * Shows the message in a dialog and throws away all sync state. As a result, needsFullSync
     * reports true for the next Bluetooth action and the lock is read again.
     */
    public static void reportError(LockKeysActivity owner, String message)
    {
        BaseTaskActivity.post(new DeferredTask(owner, 17));
        owner.loading.dismiss();
        owner.errorCallback.argument = message;
        BaseTaskActivity.post(owner.errorCallback);
        owner.localKeyBytes = null;
        owner.newKeys.clear();
        owner.lock.setLocalKeySchedules(null);
    }
    
    /**
     * Resolves the lock, builds the toolbar, list and action menu, then asks the cloud for key
     * ownership, with KeyOwnershipHandler receiving the reply while loading is shown. Throws
     * IllegalArgumentException when the repository has no lock for lockId.
     */
    @Override
    public final void initViews()
    {
        lock = null;
        KdsLock foundLock = lockRepository.findLock(lockId);
        if (foundLock == null)
        {
            printFormatted("Missing local data!(\"%s\")", lockId);
        }
        else
        {
            lock = foundLock;
        }
        if (lock == null)
        {
            throw new IllegalArgumentException("Missing input argument LockID!");
        }
        
        setContentView(R.layout.activity_kds_lock_keys);
        
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(getTitleText());

        // 下拉刷新
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.view_lock_keys_refresh);
        refreshLayout.setColorSchemeColors(AppUtils.getColor(R.color.afColorPrimary),
                                           AppUtils.getColor(R.color.afColorAccent));
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setOnRefreshListener(new LockKeysRefreshListener(this));

        keyList = (RecyclerView) findViewById(R.id.view_lock_keys_list);
        layoutManager = new LinearLayoutManager(this);
        keyList.setLayoutManager(layoutManager);
        keyList.setItemAnimator(new DefaultItemAnimator());
        
        // getKeyType() returns a signed byte; masking with 0xff yields 0 to 255, so (byte) 0x80 is
        // picked as type 128, not -128.
        keys = lock.getExt().pickKeys(getKeyType() & 0xff);
        localKeyBytes = null;
        newKeys = new ArrayList<KdsLockKey>();
        increasedKeys = new ArrayList<KdsLockKey>();
        decreasedKeys = new ArrayList<KdsLockKey>();
        keyOwnership = new KeyOwnership();
        pendingKey = null;
        pendingNewOwnerId = null;

        // The adapter starts with an empty list; refreshList later gives it the keys list.
        adapter = new KdsLockKeyAdapter(this, lock, getKeyType(), new ArrayList<KdsLockKey>(),
                                        canAddKey(), keyOwnership, this);
        keyList.setAdapter(adapter);

        menuItems = new ArrayList<BottomMenuDialog.MenuItem>();
        actionMenu = new BottomMenuDialog(this, menuItems);
        // Each menu item carries its click listener, and the listeners read the list position from
        // the clicked view's tag.
        assignItem = new BottomMenuDialog.MenuItem(AppUtils.getString(R.string.lock_key_menu_assign),
                                                    assignClickListener);
        changeOwnerItem = new BottomMenuDialog.MenuItem(AppUtils.getString(R.string.lock_key_menu_change_owner),
                                                         changeOwnerClickListener);
        unassignItem = new BottomMenuDialog.MenuItem(AppUtils.getString(R.string.lock_key_menu_unassign),
                                                      unassignClickListener);
        deleteItem = new BottomMenuDialog.MenuItem(AppUtils.getString(R.string.lock_key_menu_delete),
                                                    deleteClickListener);
        editScheduleItem = new BottomMenuDialog.MenuItem(AppUtils.getString(R.string.lock_key_menu_edit_schedule),
                                                          editScheduleClickListener);
        
        // Registration lets onEvDeviceGotDetails receive device details; releaseResources
        // unregisters it.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        
        loading.show();
        printFormattedChunked("# We will fetch KeyOwnership ...");
        ApiClient api = ApiHolder.api;
        String did = lockId;
        KeyOwnershipHandler callback = new KeyOwnershipHandler(this);
        JSONObject params = new JSONObject();
        try
        {
            params.put("did", did);
        }
        catch (JSONException e)
        {
        }
        api.post("/v1/dev/keyperson", params, callback);
    }

    @Override
    public final void releaseResources()
    {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }
    
    @Override
    public final void onResumeWork()
    {
        adapter.notifyDataSetChanged();
    }

    /**
     * Picks the lowest free lock index and opens the new-key screen with it. ML2 locks count up
     * from 1 through keys, which must be in ascending index order: keys 1, 2, 4 give 3, and keys
     * 1, 2, 3 give 4. Other locks scan localKeyBytes, which must not be null, for the first clear
     * bit. validateNewIndex may reject the index. Otherwise the create step runs at once on Wi-Fi
     * locks or through the UI task queue.
     */
    public final void addKeyAtFreeIndex()
    {
        int freeIndex;
        if (lock.isDeviceML2())
        {
            freeIndex = 1;
            for (KdsLockKey key : keys)
            {
                // The first key whose index is above the counter leaves a gap at the counter's
                // value.
                if (key.getIndex() > freeIndex)
                {
                    break;
                }
                freeIndex++;
            }
        }
        else
        {
            // First clear bit of the local key bitmap
            freeIndex = 0;
            for (int i = 0; i < localKeyBytes.length; i++)
            {
                byte b = localKeyBytes[i];
                // A byte of -1 is 0xFF, meaning all eight slots are taken, so the scan moves on by
                // 8. In the first other byte, the first zero bit from the top gives the slot:
                // bytes 0xFF, 0xE0 give 8 + 3 = 11. If every byte is 0xFF, the result is 8 times
                // the array length, which is 104 for a 13-byte bitmap.
                if (b != -1)
                {
                    for (int j = 0; j < 8; j++)
                    {
                        if (((128 >> j) & b) == 0)
                        {
                            freeIndex += j;
                            break;
                        }
                    }
                    break;
                }
                freeIndex += 8;
            }
        }

        printFormatted("### we chose a valid index %d", freeIndex);
        if (!validateNewIndex(freeIndex))
        {
            return;
        }

        // createKeyCallback receives the index through its argument field.
        createKeyCallback.argument = freeIndex;
        
        prepareNewKey();
        if (lock.isWifiAccessable())
        {
            BaseTaskActivity.post(createKeyCallback);
        }
        else
        {
            addUiTask(createKeyCallback);
        }
    }

    /**
     * Assign and change owner both open the owner picker, and the picker's result is handled under
     * request code 10004.
     */
    public final View.OnClickListener assignClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            int position = ((Integer) v.getTag());
            openOwnerPicker(LockKeysActivity.this, position);
        }
    };

    public final View.OnClickListener changeOwnerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            int position = ((Integer) v.getTag());
            openOwnerPicker(LockKeysActivity.this, position);
        }
    };

    /**
     * Stages an unassign by storing the key, its current owner id and an empty new owner id in the
     * pending fields. Nothing is sent here; the snackbar's OK action is handled by
     * PresenterActionClickListener.
     */
    public final View.OnClickListener unassignClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            int position = ((Integer) v.getTag());
            KdsLockKey key = keys.get(position);
            Owner owner = keyOwnership.getOwner(key);
            pendingKey = key;
            pendingOldOwnerId = owner.getPid();
            pendingNewOwnerId = "";
            Snackbar.make(contentView, AppUtils.getString(R.string.lock_key_unassign_owner_notify_tmpl,
                                                             key.printName()), Snackbar.LENGTH_LONG)
                    .setAction(AppUtils.getString(R.string.common_ok), new PresenterActionClickListener(LockKeysActivity.this))
                    .setActionTextColor(Color.YELLOW).show();
        }
    };

    /**
     * When a sync is needed, stores the list position and lock index and defers to
     * deleteAfterSyncCallback. Otherwise it asks for confirmation straight away.
     */
    public final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            int keyIndex = ((Integer) v.getTag());
            // If never sync before, try to sync from lock first
            if (needsFullSync())
            {
                printFormattedChunked("# Never sync before, try to sync from lock first ...");
                Integer[] keyValue = new Integer[] { Integer.valueOf(keyIndex),
                                                    Integer.valueOf(keys.get(keyIndex).getIndex()) };
                deleteAfterSyncCallback.params = keyValue;
                pendingIndexCallback = deleteAfterSyncCallback;
                checkKeys();
                return;
            }
            confirmDeleteKey(keyIndex);
        }
    };

    public final View.OnClickListener editScheduleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            int keyIndex = ((Integer) v.getTag());
            // DB2 locks older than V1.08.001 only get a notice with the required version
            if (lock.isDeviceDB2() &&
                (lock.getExt().getSoftwareVer().compareToIgnoreCase("V1.08.001") < 0))
            {
                // Reached when compareToIgnoreCase orders the firmware version text before
                // V1.08.001, for example V1.07.009. The check relies on both strings having the
                // same layout.
                new NotifyDialog(LockKeysActivity.this, AppUtils.getString(R.string.lock_key_schedule_notify_tmpl,
                                                                              "V1.08.001",
                                                                              lock.getExt().getSoftwareVer())).show();
                return;
            }
            // If never sync before, try to sync from lock first
            if (needsFullSync())
            {
                printFormattedChunked("# Never sync before, try to sync from lock first ...");
                // Same deferral as delete, but through editScheduleAfterSyncCallback.
                Integer[] keyValue = new Integer[] { Integer.valueOf(keyIndex),
                                                    Integer.valueOf(keys.get(keyIndex).getIndex()) };
                editScheduleAfterSyncCallback.params = keyValue;
                pendingIndexCallback = editScheduleAfterSyncCallback;
                checkKeys();
                return;
            }
            editScheduleCallback.argument = keyIndex;
            if (lock.isWifiAccessable())
            {
                BaseTaskActivity.post(editScheduleCallback);
            }
            else
            {
                addUiTask(editScheduleCallback);
            }
        }
    };
    
    /**
     * Shows the string passed as argument in a dialog, then clears argument so a later post cannot
     * show a stale message.
     */
    public final ParamRunnable errorCallback = new ParamRunnable() {
        @Override
        public void execute(Object value)
        {
            String error = (String) value;
            new NotifyDialog(LockKeysActivity.this, error).show();
            argument = null;
        }
    };

    /**
     * Opens the subclass's new-key screen at the chosen index; its result arrives in
     * onActivityResult under request code 10003.
     */
    public final ParamRunnable createKeyCallback = new ParamRunnable() {
        @Override
        public void execute(Object value)
        {
            int startIndex = (Integer) value;
            startActivityForResult(newKeyIntent(startIndex), 10003);
        }
    };
    
    /**
     * Starts reading keys from the lock by one of three routes. Lock types equal to WIFI_LOCK post
     * a device check on the event bus. Other Wi-Fi accessible locks get a 16-byte frame whose
     * first byte is the code type, answered through checkKeysListener; for ML2 this is a frame
     * command with a 45000 ms timeout. All remaining locks run checkKeysTask over Bluetooth
     * through the UI task queue.
     */
    public final void checkKeys()
    {
        if (lock.getType() == DeviceType.WIFI_LOCK)
        {
            printFormattedChunked("# Check Wi-Fi lock keys ...");
            org.greenrobot.eventbus.EventBus.getDefault().post(new DeviceCheckEvent(lock.getDeviceID(), lock.getType()));
        }
        else if (lock.isWifiAccessable())
        {
            printFormattedChunked("# Check lock keys via wifi ...");
            printFormattedChunked("# Lock keys checking start ...");
            loading.show();
            LockCommands commands = LockCommands.getInstance();
            String masterID = lock.getMasterID();
            String deviceID = lock.getDeviceID();
            byte codeType = getLockCodeType();
            commands.trace("Checking lock codes (type: 0x%02X) ...", Integer.valueOf(codeType));
            byte[] data = new byte[16];
            Arrays.fill(data, (byte) 0);
            data[0] = codeType;
            if (lock.isDeviceML2())
            {
                data[1] = 1;
                data[2] = -2;
                data[3] = 20;
                commands.sendFrame(masterID, deviceID, (byte) 28, data, 45000L, checkKeysListener);
            }
            else
            {
                commands.sendDefault(masterID, deviceID, (byte) 17, data, checkKeysListener);
            }
        }
        else
        {
            printFormattedChunked("# Check lock keys via bluetooth ...");
            printFormattedChunked("# Lock keys checking start ...");
            addUiTask(checkKeysTask);
        }
    }
    
    /**
     * Final step of a successful sync. A pending action is posted 250 ms later so that it runs
     * after this update, and it clears pendingIndexCallback itself. The list refresh is then
     * triggered and a sync-finished notice stays on screen.
     */
    public final void onKeyCheckDone()
    {
        printFormattedChunked("# Lock keys checking done!");
        if (pendingIndexCallback != null)
        {
            BaseTaskActivity.postDelayed(250L, pendingIndexCallback);
        }
        // We have synced the keys and returned successfully
        notifyKeysChanged();
        SnackbarUtils.showIndefinite(R.string.lock_keys_sync_fin, contentView);
    }
    
    /**
     * A status report from the lock ends any sync in progress: loading is hidden and the cached
     * sync state is dropped, so needsFullSync will ask for a fresh read. The field lock is reset,
     * not the parameter.
     */
    @Override
    public final void onLockStatus(KdsLock lock)
    {
        loading.dismiss();
        localKeyBytes = null;
        newKeys.clear();
        this.lock.setLocalKeySchedules(null);
    }
    
    @Override
    public final void onLockError(KdsLock lock, AlfredError error)
    {
        loading.dismiss();
        localKeyBytes = null;
        newKeys.clear();
        this.lock.setLocalKeySchedules(null);
    }
    
    /**
     * Clears the new flag on every key of the lock, not only keys of this screen's type.
     */
    public final void clearNewMarks()
    {
        for (KdsLockKey key : lock.getExt().getKeys())
        {
            key.setNew(false);
        }
    }

    /**
     * Asks for confirmation in a snackbar, then deletes. For ML2 locks and for keys without a
     * schedule (schedule id below 0), the code is deleted directly. A scheduled key first has its
     * schedule removed, through LockCommands on Wi-Fi locks or the queued deleteScheduleCallback
     * otherwise. The callbacks receive the lock index and list position so they can continue with
     * the code delete.
     */
    public final void confirmDeleteKey(final int keyIndex)
    {
        final KdsLockKey key = keys.get(keyIndex);
        Snackbar.make(contentView, AppUtils.getString(R.string.lock_key_delete_notify_tmpl,
                                                         describeIndex(key.getIndex())),
                      Snackbar.LENGTH_LONG)
            .setAction(AppUtils.getString(R.string.common_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Reads the key again on tap, because the list may have changed while the
                    // snackbar was shown; if the position no longer holds the named key, the tap
                    // is dropped.
                    if ((keyIndex >= keys.size()) || (keys.get(keyIndex).getIndex() != key.getIndex()))
                    {
                        return;
                    }
                    // Read again after the check so the rest of the handler uses the key now at
                    // that position.
                    final KdsLockKey key = keys.get(keyIndex);

                    if (lock.isDeviceML2() || (key.getScheduleID() < 0))
                    {
                        deleteKeyAfterSync(LockKeysActivity.this, keyIndex, key.getIndex());
                        return;
                    }

                    // Delete key schedule first
                    printFormatted("# %s has a shcedule, try to delete first ...",
                                   key.printName());

                    int lockIndex = key.getIndex();
                    if (lock.isWifiAccessable())
                    {
                        final KdsLockKey scheduledKey = keys.get(keyIndex);

                        printFormatted("# Try to delete %s schedule \"%s\"...",
                                       describeIndex(scheduledKey.getIndex()),
                                       scheduledKey.showSchedule(lock.getExt().getTimeZone()));
                        loading.show();
                        LockCommands.getInstance().deleteSchedule(lock.getMasterID(), lock.getDeviceID(),
                                                                  scheduledKey.getScheduleType(), scheduledKey.getScheduleID(),
                                                                  KdsLockKey.getCodeType(scheduledKey.getType()),
                                                                  new LockKeyDeleteCallback(LockKeysActivity.this, lockIndex, keyIndex));
                    }
                    else
                    {
                        deleteScheduleCallback.params = new Integer[] { keyIndex, lockIndex };
                        addTask(deleteScheduleCallback);
                    }
                }
            }).setActionTextColor(Color.YELLOW).show();
    }
    
    /**
     * Deletes a key's code on the lock, either at once over Wi-Fi or by queueing
     * deleteCodeCallback with the list position and lock index.
     */
    public static void deleteKeyAfterSync(LockKeysActivity owner, final int keyIndex, final int lockIndex)
    {
        if (owner.lock.isWifiAccessable())
        {
            owner.deleteLockCodeWifi(lockIndex);
        }
        else
        {
            owner.deleteCodeCallback.params = new Integer[] { keyIndex, lockIndex };
            owner.addTask(owner.deleteCodeCallback);
        }
    }

    /**
     * Queued Bluetooth schedule delete. params is the list position followed by the lock index,
     * and DeleteScheduleCallback takes them in the reverse order.
     */
    public final ParamRunnable2<Integer> deleteScheduleCallback = new ParamRunnable2<Integer>() {
        @Override
        public void execute(Integer[] value)
        {
            final KdsLockKey key = keys.get(value[0]);
            
            printFormatted("# Try to delete %s schedule \"%s\"...",
                           describeIndex(key.getIndex()),
                           key.showSchedule(lock.getExt().getTimeZone()));
            loading.show();
            lockManager.deleteSchedule(key.getScheduleType(), key.getScheduleID(),
                                       KdsLockKey.getCodeType(key.getType()),
                                       new DeleteScheduleCallback(LockKeysActivity.this, value[1], value[0]));
        }
    };
    
    /**
     * Queued Bluetooth code delete. The lock index is cast to a byte, which keeps its low 8 bits:
     * 200 is sent as (byte) -56, bit pattern 0xC8.
     */
    public final ParamRunnable2<Integer> deleteCodeCallback = new ParamRunnable2<Integer>() {
        @Override
        public void execute(Integer[] value)
        {
            int keyIndex = value[0];
            int lockIndex = value[1];
            printFormatted("# Try to delete %s ...", describeIndex(lockIndex));
            loading.show();
            LockController controller = lockManager;
            byte codeType = getLockCodeType();
            DeleteKeyCallback callback = new DeleteKeyCallback(LockKeysActivity.this, lockIndex, keyIndex);
            controller.debug("Delete lock code (type " + (int) codeType + ", userID " + lockIndex + ") ...");
            controller.sendCodeCommand((byte) 3, codeType, (byte) lockIndex, null, -1, callback);
        }
    };

    /**
     * Opens the schedule editor for the key at the given list position, passing the lock's current
     * schedules; the result arrives under request code 10012.
     */
    public final ParamRunnable editScheduleCallback = new ParamRunnable() {
        @Override
        public void execute(Object value)
        {
            Integer keyIndex = (Integer) value;
            KdsLockKey key = keys.get(keyIndex);
            Intent intent = new Intent(LockKeysActivity.this, KdsLockKeyScheduleActivity.class);
            intent.putExtra("LockID", lockId);
            intent.putExtra("LockKey", key);
            intent.putExtra("Schedules", lock.pickLockKeySchedules());
            startActivityForResult(intent, 10012);
        }
    };
    
    /**
     * Sends the delete-code frame over Wi-Fi; KeyDeleteEventCallback receives the outcome together
     * with the lock index.
     */
    public final void deleteLockCodeWifi(int lockIndex)
    {
        printFormatted("# Try to delete %s ...", describeIndex(lockIndex));
        loading.show();
        LockCommands commands = LockCommands.getInstance();
        String masterID = lock.getMasterID();
        String deviceID = lock.getDeviceID();
        byte codeType = getLockCodeType();
        KeyDeleteEventCallback callback = new KeyDeleteEventCallback(this, lockIndex);
        commands.trace("Deleting lock code (type: 0x%02X, userID: %d) ...", Integer.valueOf(codeType),
                       Integer.valueOf(lockIndex));
        commands.sendPinFrame(masterID, deviceID, (byte) 3, codeType, (byte) lockIndex, null, callback);
    }

    /**
     * Second half of a sync. ML2 locks upload newKeys as the schedule source. Other locks compare
     * the schedules read from the lock with the stored ones and stop when they match. Otherwise
     * they upload the local list and, only after that upload succeeds, copy it into the keys.
     * Every path ends in either onKeyCheckDone or reportError.
     */
    public final void syncKeySchedules()
    {
        printFormattedChunked("# Sync lock key schedules ...");
        if (lock.isDeviceML2())
        {
            printFormattedChunked("# Updating ML2 key schedules to cloud ...");
            ApiHolder.deviceShareApi.postKeySchedule(lock.getDid(), newKeys,
                                                  new ResponseHandler<JsonObject>() {
                @Override
                public void onFail(HttpFailure failure)
                {
                    reportError(LockKeysActivity.this, ((HttpFailure) failure).message);
                }

                @Override
                public void onSucc(JsonObject json)
                {
                    onKeyCheckDone();
                }
            });
        }
        else
        {
            boolean sameAsLocal = lock.compareKeySchedules();
            if (sameAsLocal)
            {
                printFormattedChunked("# Local key schedules were not changed!");
                onKeyCheckDone();
                return;
            }
            
            printFormattedChunked("# Updating key schedules to cloud ...");
            ApiHolder.deviceShareApi.postKeySchedule(lock.getDid(), lock.getLocalKeySchedulesList(),
                                                  new ResponseHandler<JsonObject>() {
                @Override
                public void onFail(HttpFailure failure)
                {
                    reportError(LockKeysActivity.this, ((HttpFailure) failure).message);
                }

                @Override
                public void onSucc(JsonObject json)
                {
                    applyLocalSchedules();
                    onKeyCheckDone();
                }
            });
        }
    }
    
    /**
     * Sends the staged ownership change to the cloud with the key's details, its schedule and both
     * owner ids. The success handler reads the pending fields when the reply arrives, not the
     * copies taken here, so those fields must stay unchanged until then. Both outcomes clear them
     * afterwards.
     */
    public final void changeKeyOwner()
    {
        loading.show();

        FamilyKey familyKey = new FamilyKey(pendingKey, lockId);
        ApiClient api = ApiHolder.api;
        String oldOwnerId = this.pendingOldOwnerId;
        String newOwnerId = this.pendingNewOwnerId;
        ResponseHandler<Object> handler = new ResponseHandler<Object>() {
            @Override
            public void onFail(HttpFailure failure)
            {
                HttpFailure httpFailure = (HttpFailure) failure;
                pendingKey = null;
                pendingOldOwnerId = null;
                pendingNewOwnerId = null;
                reportError(LockKeysActivity.this, httpFailure.message);
            }
            
            @Override
            public void onSucc(Object json)
            {
                changeOwner(pendingKey, pendingNewOwnerId);
                pendingKey = null;
                pendingOldOwnerId = null;
                pendingNewOwnerId = null;
                notifyKeysChanged();
            }
        };
        JSONObject params = new JSONObject();
        try
        {
            params.put("did", familyKey.getDid());
            params.put("type", familyKey.getType());
            params.put("index", familyKey.getIndex());
            params.put("value", familyKey.getValue());
            params.put("scheduleid", familyKey.getScheduleID());
            params.put("scheduletype", familyKey.getScheduleType());
            // Weekdays go out as a JSON array, so {1, 3, 5} becomes [1, 3, 5].
            JSONArray week = new JSONArray();
            int[] weekdays = familyKey.getWeekdays();
            for (int weekday : weekdays)
            {
                week.put(weekday);
            }
            params.put("week", week);
            params.put("start", familyKey.getStart());
            params.put("end", familyKey.getEnd());
            params.put("delpersonid", oldOwnerId);
            params.put("addpersonid", newOwnerId);
        }
        catch (JSONException e)
        {
        }
        api.post("/v1/dev/keychange", params, handler);
    }
    
    /**
     * Copies schedules read from a non-ML2 lock into the stored keys, and does nothing when none
     * were read. The array is indexed by schedule id: a null slot i clears the schedule of any key
     * whose schedule id is i, so a key with id 2 loses its schedule when slot 2 is null. A filled
     * slot sets its schedule, converted with the lock's time zone, on each key equal to it. keys
     * is refilled afterwards.
     */
    public final void applyLocalSchedules()
    {
        KdsLockKey[] keySchedules = lock.getLocalKeySchedules();
        if (keySchedules == null)
        {
            return;
        }
        for (int i = 0; i < keySchedules.length; i++)
        {
            for (KdsLockKey key : lock.getExt().getKeys())
            {
                if (keySchedules[i] == null)
                {
                    if (key.getScheduleID() == i)
                    {
                        key.clearSchedule();
                    }
                }
                else if (key.equals(keySchedules[i]))
                {
                    key.setSchedule(keySchedules[i].getSchedule(lock.getExt().getTimeZone()));
                }
            }
        }
        keys.clear();
        keys.addAll(lock.getExt().pickKeys(getKeyType() & 0xff));
    }
    
    /**
     * Applies increasedKeys and decreasedKeys to the stored lock and to localKeyBytes, then sorts
     * and refills keys. ML2 locks skip the diff and take newKeys as a whole.
     */
    public final void applyKeyChanges()
    {
        if (lock.isDeviceML2())
        {
            replaceAllKeys();
            return;
        }

        for (KdsLockKey newKey : increasedKeys)
        {
            lock.getExt().getKeys().add(newKey);
            // Set the key's bit in the local key bitmap
            int index = newKey.getIndex();
            // Walks the bitmap one byte at a time, with base as the first index covered by that
            // byte. Index 11 matches at byte 1, bit 3, setting mask 0x10; an index past the end of
            // the bitmap changes nothing.
            for (int base = 0, i = 0; (localKeyBytes != null) && (i < localKeyBytes.length); base += 8, i++)
            {
                boolean found = false;
                for (int j = 0; j < 8; j++)
                {
                    if ((base + j) == index)
                    {
                        localKeyBytes[i] |= (128 >> j);
                        found = true;
                        break;
                    }
                }
                if (found)
                {
                    break;
                }
            }
        }

        for (KdsLockKey deletedKey : decreasedKeys)
        {
            Iterator<KdsLockKey> iter = lock.getExt().getKeys().iterator();
            while (iter.hasNext())
            {
                // Removes every stored key equal to the deleted one, duplicates included.
                if (iter.next().equals(deletedKey))
                {
                  iter.remove();
                }
            }
            // Clear the key's bit in the local key bitmap
            int index = deletedKey.getIndex();
            // Same walk as for added keys, clearing the bit instead of setting it.
            for (int base = 0, i = 0; i < localKeyBytes.length; base += 8, i++)
            {
                boolean found = false;
                for (int j = 0; j < 8; j++)
                {
                    if ((base + j) == index)
                    {
                        localKeyBytes[i] &= (~(128 >> j));
                        found = true;
                        break;
                    }
                }
                if (found)
                {
                    break;
                }
            }
            // remove the ownership
            changeOwner(deletedKey, "");
        }
        // Sorting runs after all adds and removals, so keys is refilled from the final stored
        // order.
        lock.getExt().sortKeys();
        keys.clear();
        keys.addAll(lock.getExt().pickKeys(getKeyType() & 0xff));
    }

    /**
     * Records a key's owner in keyOwnership by looking up the given id in lockRepository. An id
     * with no family member results in an empty id and name, which leaves the key without an
     * owner.
     */
    public final void changeOwner(KdsLockKey key, String prevId)
    {
        FamilyMember member = lockRepository.getFamilyMember(prevId);
        if (member == null)
        {
            keyOwnership.changeOwner(key, "", "");
        }
        else
        {
            keyOwnership.changeOwner(key, member.getId(), member.getName());
        }
    }
    
    /**
     * Replaces every stored key of this screen's type with newKeys, then re-sorts and refills
     * keys. It is used for ML2 locks, whose sync reads the full key list.
     */
    public final void replaceAllKeys()
    {
        lock.getExt().removeKeys(getKeyType() & 0xff);
        lock.getExt().getKeys().addAll(newKeys);
        lock.getExt().sortKeys();
        keys.clear();
        keys.addAll(lock.getExt().pickKeys(getKeyType() & 0xff));
    }
    
    // 统一判断: 锁类型(ML2 / 其他, 连接方式(wifi / ble)
    public final boolean needsFullSync()
    {
        // 只有蓝牙有效
        if (lock.isWifiAccessable())
        {
            return false;
        }
        
        // ML2 locks only need the key list read from the lock; other Bluetooth locks need both the
        // bitmap and the schedules.
        if (lock.isDeviceML2())
        {
            return (newKeys.size() == 0);
        }
        else
        {
            return ((localKeyBytes == null) || (lock.getLocalKeySchedules() == null));
        }
    }
    
    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_addition, menu);
        
        return true;
    }
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Home clears the new marks, then the break leads to super for the navigation itself.
            case android.R.id.home:
                clearNewMarks();
                break;
            case R.id.menu_item_add:
                // If never sync before, try to sync from lock first
                if (needsFullSync() || (!lock.isDeviceML2() && (localKeyBytes == null)))
                {
                    // The extra bitmap test also covers non-ML2 locks reached over Wi-Fi, where
                    // needsFullSync is false, because addKeyAtFreeIndex needs localKeyBytes.
                    printFormattedChunked("# Never sync before, try to sync from lock first ...");
                    pendingIndexCallback = chooseIndexCallback;
                    checkKeys();
                    return true;
                }
                addKeyAtFreeIndex();
                return true;
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public final void onBackPressed()
    {
        clearNewMarks();
        finish();
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem addItem = menu.findItem(R.id.menu_item_add);
        // The add item is shown only once the adapter has a key list and the subclass allows
        // adding.
        addItem.setVisible((adapter.keys != null) && canAddKey());

        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Handles the three child screens started here: 10003 for a new key, 10004 for the owner
        // picker and 10012 for the schedule editor. A handled result returns early; a result that
        // is not OK or has no data ends in super.
        printFormatted("onActivityResult(%d, %d)", requestCode, resultCode);
        switch (requestCode)
        {
            case 10003:
                if ((resultCode == RESULT_OK) && (data != null))
                {
                    // Get new created key
                    KdsLockKey key = (KdsLockKey) data.getSerializableExtra("LockKey");
                    if (key == null)
                    {
                        throw new IllegalArgumentException("REQUEST_CODE_CREATE_LOCK_CODE missing parameter LockKey!");
                    }
                    key.setNew(true);
                    // Synchronize this key
                    printFormattedChunked("# Sync created key ...");
                    if (lock.isDeviceML2())
                    {
                        // An empty newKeys is first seeded with the shown keys, so that it holds
                        // the full list, old keys plus the new one, that replaceAllKeys will
                        // store.
                        if (newKeys.size() == 0)
                        {
                            newKeys.addAll(keys);
                        }
                        newKeys.add(key);
                    }
                    // add the key to increased key list
                    increasedKeys.clear();
                    // The created key is applied as a one-key diff with nothing removed.
                    increasedKeys.add(key);
                    printFormatted("# increased keys: %s", AppUtils.listToString(increasedKeys));
                    decreasedKeys.clear();
                    // Add key to repository
                    applyKeyChanges();
                    BaseTaskActivity.post(new PostKeyAdded(this, key, 7));
                    
                    // Ask for an owner of the new key
                    Intent intent = new Intent(LockKeysActivity.this, FamilyMemberToAssignActivity.class);
                    // The owner picker opens right after creation with no old owner, and its
                    // result comes back under 10004.
                    intent.putExtra("LockKey", key);
                    intent.putExtra("OldOwner", "");
                    intent.putExtra("Guiding", true);
                    startActivityForResult(intent, 10004);
                    return;
                }
                break;
            case 10004:
                if ((resultCode == RESULT_OK) && (data != null))
                {
                    // Get key
                    KdsLockKey key = (KdsLockKey) data.getSerializableExtra("LockKey");
                    if (key == null)
                    {
                        throw new IllegalArgumentException("REQUEST_CODE_CHANGE_OWNER missing parameter LockKey!");
                    }
                    // Get old owner id
                    String oldOwnerId = data.getStringExtra("OldOwnerID");
                    if (oldOwnerId == null)
                    {
                        throw new IllegalArgumentException("REQUEST_CODE_CHANGE_OWNER missing parameter OldOwnerID!");
                    }
                    // Get new owner id
                    String newOwnerId = data.getStringExtra("NewOwnerID");
                    if (newOwnerId == null)
                    {
                        throw new IllegalArgumentException("REQUEST_CODE_CHANGE_OWNER missing parameter NewOwnerID!");
                    }
                    // Choosing the same owner again sends no request.
                    if (oldOwnerId.equals(newOwnerId))
                    {
                        printFormattedChunked("Owner was not changed");
                        return;
                    }
                    // Save these value
                    pendingKey = key;
                    pendingOldOwnerId = oldOwnerId;
                    pendingNewOwnerId = newOwnerId;
                    // Update key ownership
                    changeKeyOwner();
                    return;
                }
                break;
            case 10012:
                if ((resultCode == RESULT_OK) && (data != null))
                {
                    // Get key
                    KdsLockKey key = (KdsLockKey) data.getSerializableExtra("LockKey");
                    if (key == null)
                    {
                        throw new IllegalArgumentException("REQUEST_CODE_EDIT_KEY_SCHEDULE missing parameter LockKey!");
                    }
                    // Synchronize key
                    printFormattedChunked("# Sync edited lock key schedule ...");
                    // 对于WIFI锁, ML2类型门锁, 采用这种方式同步按键信息
                    if (lock.isWifiAccessable() || lock.isDeviceML2())
                    {
                        // Wi-Fi and ML2 locks re-read their details through a device check event
                        // instead of storing the edited schedule locally.
                        loading.show();
                        org.greenrobot.eventbus.EventBus.getDefault().post(new DeviceCheckEvent(lock.getDeviceID(), lock.getType()));
                    }
                    else
                    {
                        // Bluetooth non-ML2 locks store the edited key in the local schedules and
                        // apply it at once.
                        lock.setLocalKeySchedule(key);
                        applyLocalSchedules();
                        notifyKeysChanged();
                    }
                    return;
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Posts the DispatchTask with code 13, hides loading and posts RefreshDevicesEvent on the
     * event bus.
     */
    public final void notifyKeysChanged()
    {
        BaseTaskActivity.post(new DispatchTask(this, 13));
        loading.dismiss();
        org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshDevicesEvent());
    }
    
    public final void refreshList(int index)
    {
        // Points the adapter at the shared keys list and redraws it. Scrolling happens only for a
        // position above 0 and inside the list; the offset call puts that row at the top.
        adapter.keys = keys;
        adapter.notifyDataSetChanged();
        if ((index > 0) && (index < keys.size()))
        {
            keyList.scrollToPosition(index);
            layoutManager.scrollToPositionWithOffset(index, 0);
        }
    }
    
    /**
     * Subclass contract. The key type selects which keys are shown, and the code type goes into
     * the lock commands. describeIndex labels lock indexes in messages, validateNewIndex may
     * reject a chosen index, and canAddKey controls the add item and the adapter.
     */
    public abstract byte getKeyType();
    
    public abstract byte getLockCodeType();
    
    public abstract String getTitleText();
    
    public abstract String describeIndex(int index);
    
    public abstract void prepareNewKey();
    
    public abstract Intent newKeyIntent(int startIndex);
    
    public abstract boolean validateNewIndex(int index);
    
    public abstract boolean canAddKey();

    /**
     * Runs on the main thread when device details arrive, and ignores events for other devices.
     * Reloads the lock from the repository, keeping the current one if it is missing, and refills
     * keys. For non-ML2 locks it also rebuilds localKeyBytes and newKeys from the stored keys. A
     * pending action is posted 500 ms later, then the list refresh is triggered.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvDeviceGotDetails(DeviceDetailsEvent event)
    {
        printFormatted("EvDeviceGotDetails(\"%s\")", event.deviceId);
        if (!TextUtils.equals(event.deviceId, lock.getDeviceID()))
        {
            printLongBuffered("Incoming message not for current device");
            return;
        }

        // Get local key data
        String localKdsLockId = lock.getDid();
        KdsLock newLock = lockRepository.findLock(localKdsLockId);
        if (newLock == null)
        {
            printFormatted("Missing local data!(\"%s\")", localKdsLockId);
        }
        else
        {
            lock = newLock;
        }
        keys.clear();
        keys.addAll(lock.getExt().pickKeys(getKeyType() & 0xff));
        if (!lock.isDeviceML2())
        {
            byte keyType = getKeyType();
            List<KdsLockKey> keys = this.keys;
            // Thirteen bytes cover indexes 0 to 103; index 11 sets mask 0x10 in byte 1.
            byte[] bytes = new byte[13];
            Arrays.fill(bytes, (byte) 0);
            for (KdsLockKey key : keys)
            {
                if (key.getType() != keyType)
                {
                    continue;
                }
                int index = key.getIndex();
                int byteIndex = (index / 8);
                bytes[byteIndex] |=  (byte) (128 >> (index % 8));
            }
            
            this.localKeyBytes = bytes;
            printFormatted("# localKeyBytes: %s", AppUtils.bytesToHex(this.localKeyBytes));
            
            // 从本地锁码数据获取锁码列表
            newKeys.clear();
            newKeys.addAll(ByteUtils.keysFromBytes(getKeyType(), localKeyBytes));
            printFormatted("# local key list: %s", AppUtils.listToString(newKeys));
        }
        
        if (pendingIndexCallback != null)
        {
            BaseTaskActivity.postDelayed(500L, pendingIndexCallback);
        }
        
        notifyKeysChanged();
    }
    
    /**
     * Opens the owner picker for the key at a list position, passing its current owner id or an
     * empty string when it has none; the result is handled under 10004.
     */
    public static void openOwnerPicker(LockKeysActivity owner, int position)
    {
        KdsLockKey key = owner.keys.get(position);
        Owner keyOwner = owner.keyOwnership.getOwner(key);
        String oldOwnerId = (keyOwner != null) ? keyOwner.getPid() : "";

        Intent intent = new Intent(owner, FamilyMemberToAssignActivity.class);
        intent.putExtra("LockKey", key);
        intent.putExtra("OldOwner", oldOwnerId);
        owner.startActivityForResult(intent, 10004);
    }
}
