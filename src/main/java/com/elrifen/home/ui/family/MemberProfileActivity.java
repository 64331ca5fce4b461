/*
 * Shows one family member's profile: key counts by type and one row per lock, with that lock's pin
 * keys, fingerprints, access cards and shared keys. Row actions from DeviceListAdapter either
 * start child activities for a result or show a confirmation snackbar. onActivityResult then
 * merges what comes back into both the member's lists and the lock's lists and refreshes the
 * matching adapter. Key type bytes are used the same way in every method: 0 is pin key, 3 is
 * access card and 4 is fingerprint. selectedDeviceIndex and selectedKeyIndex carry the row chosen
 * when a snackbar or network request starts over to the listener or callback that finishes it.
 */
package com.elrifen.home.ui.family;

import android.content.Intent;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.model.FamilyKey;
import com.elrifen.home.model.FamilyMember;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.KdsLockKey;
import com.elrifen.home.model.SharedKey;
import com.elrifen.home.ui.kdslock.KdsLockKeyChoiceActivity;
import com.elrifen.home.ui.kdslock.KdsLockKeyScheduleActivity;
import com.elrifen.home.ui.sharedkey.InvitationCreateActivity;
import com.elrifen.home.ui.sharedkey.InvitationEditActivity;
import com.elrifen.home.widget.AvatarImageView;
import com.elrifen.jni.dialog.NotifyDialog;
import com.elrifen.jni.event.DeviceCheckEvent;
import com.elrifen.jni.event.RefreshDevicesEvent;
import com.elrifen.jni.family.MemberProfileCallback;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SnackbarUtils;
import com.google.android.material.snackbar.Snackbar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Passed to DeviceListAdapter as its DeviceActionListener, so every tap on a row or key comes back
 * through the overridden methods below.
 */
public class MemberProfileActivity extends BaseTaskActivity implements DeviceListAdapter.DeviceActionListener {

    public static final int DEFAULT_CODE = 0;

    /**
     * First child of the content frame; used as the anchor for every snackbar on this screen.
     */
    public View rootView;

    public AvatarImageView avatarView;
    public TextView nameText;
    public TextView pinKeyNumText;
    public TextView fingerprintNumText;
    public TextView accessCardNumText;
    public TextView sharedKeyNumText;

    /**
     * Looked up in DeviceManagerFacade by the PersonID extra; key and shared-key changes are made
     * directly on this object.
     */
    public FamilyMember member;
    /**
     * Built from member in initViews; the device and key indexes reported by the adapter point
     * into this set.
     */
    public MemberDeviceSet devices;
    public DeviceListAdapter adapter;

    /**
     * Set just before a confirmation snackbar or reshare request and read only when the action
     * runs, so a newer selection replaces an older one that has not been confirmed yet.
     */
    public int selectedDeviceIndex;
    public int selectedKeyIndex;

    /**
     * Set when a key-choice result reports reassigned keys; saveAndExit then posts a
     * RefreshDevicesEvent.
     */
    public boolean sharedKeyChanged;

    /**
     * Snackbar action set by showUnassignSnackbar for pin keys. It reads the selected indexes at
     * tap time, shows the loading view and asks the server to delete that key from this member.
     */
    public final View.OnClickListener pinKeyClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View view) {
            MemberDevice device = devices.get(selectedDeviceIndex);
            FamilyKey pinKey = device.getPinKeys().get(selectedKeyIndex);
            loading.show();
            ApiHolder.personApi.deletePersonKey(member.getId(),
                    pinKey, new DeletePinKeyCallback(MemberProfileActivity.this));
        }
    };

    /**
     * Same as the pin key listener, but for the selected lock's fingerprint list.
     */
    public final View.OnClickListener fingerprintClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View view) {
            MemberDevice device = devices.get(selectedDeviceIndex);
            FamilyKey fingerprint = device.getFingerprints().get(selectedKeyIndex);
            loading.show();
            ApiHolder.personApi.deletePersonKey(member.getId(),
                    fingerprint, new DeleteFingerprintCallback(MemberProfileActivity.this));
        }
    };

    /**
     * Same as the pin key listener, but for the selected lock's access card list.
     */
    public final View.OnClickListener accessCardClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View view) {
            MemberDevice device = devices.get(selectedDeviceIndex);
            FamilyKey accessCard = device.getAccessCards().get(selectedKeyIndex);
            loading.show();
            ApiHolder.personApi.deletePersonKey(member.getId(),
                    accessCard, new DeleteAccessCardCallback(MemberProfileActivity.this));
        }
    };

    @Override
    public final void initViews() {
        // PersonID is required; an unknown id throws before any layout is inflated, so the
        // activity fails to start.
        final String personId = getIntent().getStringExtra("PersonID");

        this.member = DeviceManagerFacade.getInstance().getFamilyMember(personId);
        if (member == null) throw new IllegalArgumentException("No such member \"" + personId + "\"!");

        setContentView(R.layout.activity_member_profile);
        this.rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        // getSupportActionBar() is non-null here because a toolbar was just installed as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        final TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.family_member_detail_title);

        this.avatarView = (AvatarImageView) findViewById(R.id.img_member_avator);
        this.nameText = (TextView) findViewById(R.id.txt_member_name);
        this.pinKeyNumText = (TextView) findViewById(R.id.txt_member_pin_key_num);
        this.fingerprintNumText = (TextView) findViewById(R.id.txt_member_fingerprint_num);
        this.accessCardNumText = (TextView) findViewById(R.id.txt_member_access_card_num);
        this.sharedKeyNumText = (TextView) findViewById(R.id.txt_member_shared_key_num);

        final RecyclerView devicesView = (RecyclerView) findViewById(R.id.view_member_profile_devices);
        devicesView.setItemAnimator(new DefaultItemAnimator());
        devicesView.setLayoutManager(new LinearLayoutManager(this));
        // The device set must exist before the adapter, which receives it together with this
        // activity as its listener.
        devices = new MemberDeviceSet(this, member);
        adapter = new DeviceListAdapter(this, devices, this);
        devicesView.setAdapter(adapter);
    }

    @Override
    public final void onInviteClick(final int position) {
        final MemberDevice device = devices.get(position);

        final Intent createIntent = new Intent(this, InvitationCreateActivity.class);
        createIntent.putExtra("LockID", device.getDevice().getDid());
        createIntent.putExtra("PersonId", member.getId());
        // 10005 is also the request code that onActivityResult uses to add the returned shared
        // key.
        startActivityForResult(createIntent, 10005);
    }

    @Override
    public final void onResumeWork() {
        avatarView.setTextShort(member.getName());
        nameText.setText(member.getName());

        pinKeyNumText.setText(String.valueOf(member.pickKeys(0).size()));
        fingerprintNumText.setText(String.valueOf(member.pickKeys(4).size()));
        sharedKeyNumText.setText(String.valueOf(member.getSharedKeys().size()));
        accessCardNumText.setText(String.valueOf(member.pickKeys(3).size()));
        sharedKeyNumText.setText(String.valueOf(member.getSharedKeys().size()));
    }

    public final void onIdle() { /* Nothing */ }

    @Override
    public final void setDeviceMode(final int position, final int mode) {
        devices.get(position).setMode(mode);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void confirmRemoveSharedKey(int deviceIndex, int keyIndex) {
        this.selectedDeviceIndex = deviceIndex;
        this.selectedKeyIndex = keyIndex;
        SnackbarUtils.showWithAction(rootView, R.string.shared_key_remove_tips, new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // The indexes are read when the action is tapped, not when the snackbar was shown.
                MemberDevice device = devices.get(selectedDeviceIndex);
                SharedKey sharedKey = device.getSharedKeys().get(selectedKeyIndex);
                loading.show();
                ApiHolder.deviceShareApi.deleteShare(sharedKey.getKid(),
                        sharedKey.getDid(), member.getId(), new DeleteSharedKeyCallback(MemberProfileActivity.this));
            }

        });
    }

    @Override
    public final void editSharedKey(int deviceIndex, int keyIndex) {
        final MemberDevice device = devices.get(deviceIndex);
        final SharedKey sharedKey = device.getSharedKeys().get(keyIndex);

        final Intent editIntent = new Intent(this, InvitationEditActivity.class);
        editIntent.putExtra("PersonID", member.getId());
        editIntent.putExtra("SharedKeyID", sharedKey.getKid());
        startActivityForResult(editIntent, 10009);
    }

    /**
     * Works as a two-step exit: while any lock row is in mode 3, the rows are set back to mode 2
     * and the screen stays open. For example, with two rows in mode 3 the first press resets both
     * and refreshes the list, and the second press finishes the activity.
     */
    public final void saveAndExit() {
        boolean needRefresh = false;
        for (final MemberDevice device : devices) {
            if (device.getMode() == 3) {
                device.setMode(2);
                needRefresh = true;
            }
        }
        if (needRefresh) adapter.notifyDataSetChanged(); else {
            // Other screens are asked to reload devices only when shared keys were reassigned
            // here.
            if (sharedKeyChanged) org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshDevicesEvent());
            finish();
        }
    }

    @Override
    public final void onBackPressed() {
        saveAndExit();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                saveAndExit();
                return true;
            }
            case R.id.menu_item_edit: {
                // Started without a result code; the new name shows because onResumeWork reads the
                // member again.
                final Intent intent = new Intent(this, MemberProfileEditActivity.class);
                intent.putExtra("PersonID", member.getId());
                startActivity(intent);
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10007:
                if (resultCode == RESULT_OK && data != null) {
                    // 10007 comes from openKeyChoice for pin keys, so the result is applied as
                    // type 0.
                    applyKeyChoiceResult(data, (byte) 0);
                    return;
                }

                break;
            case 10012:
                if (resultCode == RESULT_OK && data != null) {
                    // 10012 is the schedule editor started by openKeySchedule; it returns the lock
                    // id and the key with its new schedule.
                    final String did = data.getStringExtra("LockID");
                    printFormattedChunked("# recive did: \"%s\"", did);

                    final KdsLockKey updated = (KdsLockKey) data.getSerializableExtra("LockKey");
                    printFormattedChunked("# recive {key: %s, schedule: \"%s\"}", updated.toString(), updated.showSchedule(did));

                    // The lock row is looked up by did, since the key carries no row index.
                    final MemberDevice device = devices.getDevice(did);
                    KdsLockKey existed;
                    // The schedule is copied onto the lock's own key object, so the adapter sees
                    // the change without a new list. If no matching key is found, the method
                    // returns before any event is posted.
                    switch (updated.getType()) {
                        case 0: {
                            existed = device.pickPinKey(updated);
                            if (existed == null) {
                                printLong("Can't find the special pin key!");
                                return;
                            } else existed.setSchedule(updated.getSchedule(did));
                            device.getPinKeyAdapter().notifyDataSetChanged();
                            break;
                        }
                        case 3: {
                            existed = device.pickAccessCard(updated);
                            if (existed == null) {
                                printLong("Can't find the special access card!");
                                return;
                            } else existed.setSchedule(updated.getSchedule(did));
                            device.getAccessCardAdapter().notifyDataSetChanged();
                            break;
                        }
                        case 4: {
                            existed = device.pickFingerprint(updated);
                            if (existed == null) {
                                printLong("Can't find the special fingerprint!");
                                return;
                            } else existed.setSchedule(updated.getSchedule(did));
                            device.getFingerprintAdapter().notifyDataSetChanged();
                            break;
                        }
                    }

                    // Posted only after a pin, card or fingerprint schedule was applied, or when
                    // the type matches no case.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new DeviceCheckEvent(device.getDevice().getDeviceID(), device.getDevice().getType()));
                    return;
                }

                break;
            case 10005:
                if (resultCode == RESULT_OK && data != null) {
                    // The invitation screen returns the lock id under SharedLockID, not the LockID
                    // key it was started with.
                    final String did = data.getStringExtra("SharedLockID");
                    printLongChunked("# recive did: \"" + did + "\"");
                    final SharedKey sharedKey = (SharedKey) data.getSerializableExtra("SharedKey");
                    printLongChunked("# recive sharedKey: \"" + sharedKey.getKid() + "\"");

                    // Added to both the member's list and the lock's list, so the count and the
                    // row stay in step.
                    member.getSharedKeys().add(sharedKey);
                    devices.getDevice(did).getSharedKeys().add(sharedKey);
                    adapter.notifyDataSetChanged();
                    return;
                }

                break;
            case 10008:
                if (resultCode == RESULT_OK && data != null) {
                    // 10008 is the fingerprint key choice.
                    applyKeyChoiceResult(data, (byte) 4);
                    return;
                }

                break;
            case 10019:
                if (resultCode == RESULT_OK && data != null) {
                    // 10019 is the access card key choice.
                    applyKeyChoiceResult(data, (byte) 3);
                    return;
                }

                break;
            case 10009:
                if (resultCode == RESULT_OK && data != null) {
                    final SharedKey sharedKey = (SharedKey) data.getSerializableExtra("SharedKey");
                    printLongChunked("# recive sharedKey: \"" + sharedKey.getKid() + "\"");

                    // List.remove(Object) matches by equals, so the old copy is dropped only if
                    // SharedKey.equals matches the edited copy; the edited key then moves to the
                    // end.
                    member.getSharedKeys().remove(sharedKey);
                    member.getSharedKeys().add(sharedKey);

                    final MemberDevice device = devices.getDevice(sharedKey.getDid());
                    // The lock's old copy of the edited key is replaced the same way, so its
                    // other shared keys stay in place.
                    device.getSharedKeys().remove(sharedKey);
                    device.getSharedKeys().add(sharedKey);
                    // One full refresh redraws both the lock's shared key row and the rest of the
                    // list.
                    adapter.notifyDataSetChanged();
                    return;
                }

                break;
        }

        // Reached for every result that was not consumed above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressWarnings("unchecked")
    public final void applyKeyChoiceResult(final Intent data, final byte keyType) {
        final String did = data.getStringExtra("KeyChoiceLockID");
        printFormattedChunked("# recive did            : \"%s\"", did);

        final ArrayList<FamilyKey> increased = (ArrayList<FamilyKey>) data.getSerializableExtra("KeyChoiceIncreased");
        printFormattedChunked("# recive increased keys : %s", AppUtils.listToString(increased));

        final ArrayList<FamilyKey> decreased = (ArrayList<FamilyKey>) data.getSerializableExtra("KeyChoiceDecreased");
        printFormattedChunked("# recive decreased keys : %s", AppUtils.listToString(decreased));

        // Read as a raw list and passed to updatePerson unchanged; only its size is checked here.
        final ArrayList reassigned = (ArrayList) data.getSerializableExtra("KeyChoiceReassigned");
        printFormattedChunked("# recive reassigned     : %s", AppUtils.listToString(reassigned));

        final MemberDevice device = devices.getDevice(did);
        // A keyType other than 0, 3 or 4 leaves the lock lists unchanged, but the member's keys
        // are still updated and sent below.
        RecyclerView.Adapter<?> adapter;
        switch (keyType) {
            case 0: {
                device.getPinKeys().addAll(increased);
                device.getPinKeys().removeAll(decreased);
                Collections.sort(device.getPinKeys(), new PinKeyIndexComparator());
                adapter = device.getPinKeyAdapter();
                adapter.notifyDataSetChanged();
                break;
            }
            case 4: {
                device.getFingerprints().addAll(increased);
                device.getFingerprints().removeAll(decreased);
                Collections.sort(device.getFingerprints(), new FingerprintIndexComparator());
                adapter = device.getFingerprintAdapter();
                adapter.notifyDataSetChanged();
                break;
            }
            case 3: {
                device.getAccessCards().addAll(increased);
                device.getAccessCards().removeAll(decreased);
                Collections.sort(device.getAccessCards(), new AccessCardIndexComparator());
                adapter = device.getAccessCardAdapter();
                adapter.notifyDataSetChanged();
                break;
            }

        }

        // The member's full key list is changed the same way, because updatePerson sends every key
        // of the person, not only this lock's keys.
        member.getKeys().addAll(increased);
        member.getKeys().removeAll(decreased);
        member.sortKeys();

        // Any reassigned entry marks shared keys as changed, so leaving the screen posts a device
        // refresh.
        if (reassigned.size() > 0) this.sharedKeyChanged = true;

        // The loading view is shown before the request; dismissing it is left to
        // MemberProfileCallback.
        loading.show();
        ApiHolder.personApi.updatePerson(
                member.getId(),
                member.getName(),
                member.getAvator(),
                member.getKeys(),
                reassigned, new MemberProfileCallback(MemberProfileActivity.this));
    }

    @Override
    public final void onSharedKeyClick(final int deviceIndex, final int keyIndex) {
        final MemberDevice device = devices.get(deviceIndex);
        final SharedKey sharedKey = device.getSharedKeys().get(keyIndex);
        switch (sharedKey.getState()) {
            case 0: {
                ApiHolder.openSharedKey(this, sharedKey);
                break;
            }
            case 1:
            case 3: {
                this.selectedDeviceIndex = deviceIndex;
                this.selectedKeyIndex = keyIndex;

                loading.show();
                ApiHolder.deviceShareApi.reshareKey(
                        sharedKey.getKid(), member.getId(), new ResponseHandler<SharedKey>() {

                            @Override
                            public final void onFail(final HttpFailure failure) {
                                // On failure the selection is cleared and only a short message is
                                // shown; the local lists are not changed.
                                selectedDeviceIndex = -1;
                                selectedKeyIndex = -1;
                                loading.dismiss();
                                SnackbarUtils.showMessage(rootView, failure.message, Snackbar.LENGTH_SHORT);
                            }

                            @Override
                            public final void onSucc(final SharedKey sharedKey) {
                                /* 1.Apply the sharedKey */
                                MemberDevice device = devices.get(selectedDeviceIndex);
                                // The old key is found again through the stored indexes. It is
                                // removed from the member's list by equals and from the lock's
                                // list by position, and the new key is appended to the end of
                                // both.
                                final SharedKey existed = device.getSharedKeys().get(selectedKeyIndex);
                                member.getSharedKeys().remove(existed);
                                member.getSharedKeys().add(sharedKey);
                                device.getSharedKeys().remove(selectedKeyIndex);
                                device.getSharedKeys().add(sharedKey);
                                device.getSharedKeyAdapter().notifyDataSetChanged();

                                /* 2.Reset the selected indexes. */
                                selectedDeviceIndex = -1;
                                selectedKeyIndex = -1;

                                loading.dismiss();
                                // The reshared key is opened only after the lists are updated and
                                // the loading view is closed.
                                ApiHolder.openSharedKey(MemberProfileActivity.this, sharedKey);
                            }

                        });
                break;
            }
        }
    }

    @Override
    public final void openKeyChoice(int deviceIndex, byte keyType) {
        final MemberDevice device = devices.get(deviceIndex);
        final int requestCode;
        final List<FamilyKey> chosenKeys;
        switch (keyType) {
            case 0: {
                requestCode = 10007;
                chosenKeys = device.getPinKeys();
                break;
            }
            case 4: {
                requestCode = 10008;
                chosenKeys = device.getFingerprints();
                break;
            }
            case 3: {
                requestCode = 10019;
                chosenKeys = device.getAccessCards();
                break;
            }
            default: {
                printLong("Unknown key type!!!");
                return;
            }
        }

        final Intent choiceIntent = new Intent(this, KdsLockKeyChoiceActivity.class);
        choiceIntent.putExtra("PersonID", member.getId());
        choiceIntent.putExtra("PersonName", member.getName());
        choiceIntent.putExtra("LockID", device.getDevice().getDid());
        choiceIntent.putExtra("KeyType", keyType);
        // The lock's current list of that type is sent as ChosenKeys, so the chooser can work out
        // the increased and decreased keys.
        choiceIntent.putExtra("ChosenKeys", (Serializable) chosenKeys);
        startActivityForResult(choiceIntent, requestCode);
    }

    @Override
    public final void openKeySchedule(int deviceIndex, int keyIndex, byte keyType) {
        final MemberDevice device = devices.get(deviceIndex);

        /* 0.Check the software version of DB2 locks. */
        if (device.getDevice().isDeviceDB2() && device.getDevice().getExt().getSoftwareVer().compareToIgnoreCase("V1.08.001") < 0) {
            final NotifyDialog dialog = new NotifyDialog(this,
                    AppUtils.getString(R.string.lock_key_schedule_notify_tmpl,
                            "V1.08.001",
                            device.getDevice().getExt().getSoftwareVer())
            );
            dialog.show();
            return;
        }

        /* 1.Get the lock. */
        final KdsLock lock = DeviceManagerFacade.getInstance().getLockByDid(device.getDevice().getDid());
        if (lock == null) {
            printFormatted("Illegal lock device \"%s\"", device.getDevice().getDid());
            return;
        }

        /* 2.Get the key. */
        final List<FamilyKey> keys;
        switch (keyType) {
            case 0: {
                keys = device.getPinKeys();
                break;
            }
            case 3: {
                keys = device.getAccessCards();
                break;
            }
            case 4: {
                keys = device.getFingerprints();
                break;
            }
            default: {
                printLong("Unknown key type!!!");
                return;
            }
        }

        // keyIndex points into the list of the chosen type for this lock row.
        final FamilyKey key = keys.get(keyIndex);

        /* 3.Fill the intent and parameters. */
        final Intent scheduleIntent = new Intent(this, KdsLockKeyScheduleActivity.class);
        scheduleIntent.putExtra("LockID", device.getDevice().getDid());
        scheduleIntent.putExtra("LockKey", key);
        // The lock's schedule list goes with the key, so the editor can show the schedules the
        // lock already has.
        scheduleIntent.putExtra("Schedules", lock.pickLockKeySchedules());
        startActivityForResult(scheduleIntent, 10012);
    }

    @Override
    public final void showUnassignSnackbar(final int deviceIndex, final int keyIndex, final byte keyType) {
        final MemberDevice device = devices.get(deviceIndex);
        final KdsLockKey key;
        final View.OnClickListener listener;
        switch (keyType) {
            case 0: {
                key = device.getPinKeys().get(keyIndex);
                listener = pinKeyClickListener;
                break;
            }
            case 4: {
                key = device.getFingerprints().get(keyIndex);
                listener = fingerprintClickListener;
                break;
            }
            case 3: {
                key = device.getAccessCards().get(keyIndex);
                listener = accessCardClickListener;
                break;
            }
            default: {
                printLong("Unknown key type!!!");
                return;
            }
        }

        // Stored after the key lookup succeeds, so an unknown type leaves any earlier selection
        // unchanged.
        this.selectedDeviceIndex = deviceIndex;
        this.selectedKeyIndex = keyIndex;

        // The key's printed name goes into the message, so the user can see which key will be
        // removed.
        final String message = AppUtils.getString(R.string.lock_key_unassign_owner_notify_tmpl, key.printName());
        final String actionTitle = AppUtils.getString(R.string.common_ok);
        Snackbar.make(rootView, message, Snackbar.LENGTH_LONG)
                .setAction(actionTitle, listener)
                .setActionTextColor(Color.YELLOW)
                .show();
    }

}
