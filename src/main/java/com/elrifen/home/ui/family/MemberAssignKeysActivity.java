package com.elrifen.home.ui.family;

import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.event.KeysChangedEvent;
import com.elrifen.home.base.BaseActivity;
import com.elrifen.home.business.data.LockRepository;
import com.elrifen.home.business.smartlock.DeviceNameFilter;
import com.elrifen.home.core.net.callback.AlfredResponse;
import com.elrifen.home.core.net.CloudApi;
import com.elrifen.home.core.net.callback.NetCallback;
import com.elrifen.home.model.FamilyKey;
import com.elrifen.home.model.FamilyKeyOwner;
import com.elrifen.home.model.FamilyMember;
import com.elrifen.home.ui.kdslock.KdsLockKeyChoiceActivity;
import com.elrifen.home.util.LogUtil;
import com.elrifen.home.util.SnackbarUtil;
import com.elrifen.home.widget.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen shown after a family member is set up, where keys on each lock are assigned to them.
 * Nothing is sent to the cloud until confirm is pressed; skip leaves without any change.
 */
public class MemberAssignKeysActivity extends BaseActivity
        implements MemberDeviceAdapter.DeviceActionListener {

    private static final int REQUEST_CODE_PIN_KEY = 10007;

    private static final int REQUEST_CODE_FP_KEY = 10008;

    private static final byte KEY_TYPE_PIN = 0;

    private static final byte KEY_TYPE_FINGERPRINT = 4;

    View layout;

    LoadingDialog progressDialog;

    /**
     * Owners whose keys were taken over for this member, built up across returns from the key
     * choice screen and sent with the assignment.
     */
    private List<FamilyKeyOwner> reassignedOwners;

    private MemberDeviceSet devices;

    FamilyMember member;

    /**
     * Set only when confirm is pressed with at least one reassigned owner; it decides whether a
     * keys changed event is posted after success.
     */
    boolean hasReassigned;

    // Back is disabled; the screen is left through the skip or confirm button.
    @Override
    public void onBackPressed() {
    }

    @Override
    public void initView() {
        // The member id comes in under "PersonID"; an unknown id stops the screen at once, since
        // every later step reads from member.
        String mid = getIntent().getStringExtra("PersonID");

        member = LockRepository.getInstance().findMember(mid);

        if (member == null) {
            throw new IllegalArgumentException("No such member \"" + mid + "\"!");
        }

        // Created before any key choice result can arrive, because applyKeyChoice adds to and
        // removes from this list.
        reassignedOwners = new ArrayList<>();

        setContentView(R.layout.activity_member_assign_keys);

        ViewGroup viewGroup = findViewById(android.R.id.content);
        // The first child of the content view is kept as the anchor for error snackbars.
        layout = viewGroup.getChildAt(0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolTitle = (TextView) findViewById(R.id.toolbar_title);
        toolTitle.setText(R.string.family_member_assign_keys_title);

        TextView txtTips = (TextView) findViewById(R.id.txt_member_assign_keys_tips);
        txtTips.setText(LogUtil.format(R.string.family_member_assign_keys_tips_tmpl, member.getName()));

        RecyclerView deviceView = (RecyclerView) findViewById(R.id.view_member_profile_devices);
        deviceView.setItemAnimator(new DefaultItemAnimator());
        deviceView.setLayoutManager(new LinearLayoutManager(this));

        devices = new MemberDeviceSet(this);

        // Every device starts in VIEW mode, so the adapter shows both assign entries and no edit
        // toggle.
        for (MemberDevice mdevice : devices) {
            mdevice.setMode(MemberDeviceAdapter.VIEW);
        }

        MemberDeviceAdapter adapter = new MemberDeviceAdapter(this, devices, this);

        deviceView.setAdapter(adapter);

        Button btnSkip = findViewById(R.id.btn_member_assign_keys_skip);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Button btnDone = findViewById(R.id.btn_member_assign_keys_confirm);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keys sent are read from the device set at press time, so they include every
                // add and remove made so far.
                List<FamilyKey> keys = devices.getKeys();

                new StringBuilder("# completed keys: ")
                        .append(DeviceNameFilter.keysToString(keys));
                new StringBuilder("# reassigned    : ")
                        .append(DeviceNameFilter.ownersToString(reassignedOwners));

                // Checked here rather than when results arrive, because picks can also be undone
                // before confirm.
                if (reassignedOwners.size() > 0) {
                    hasReassigned = true;
                }

                progressDialog.show();

                // Keys on the member are replaced only after the cloud accepts them; on failure
                // the member stays as it was and the screen stays open so the user can retry.
                CloudApi.instance.assignKeys(
                        member.getId(), member.getName(), member.getAvator(),
                        keys, reassignedOwners,
                        new NetCallback() {
                            @Override
                            public void onSucc(Object payload) {
                                FamilyMember assigned = (FamilyMember) payload;

                                // The returned member's keys replace the local list in place
                                // rather than the list being swapped, so anything holding the same
                                // list sees the new keys.
                                member.getKeys().clear();
                                member.getKeys().addAll(assigned.getKeys());

                                if (hasReassigned) {
                                    // The event is posted half a second later, after finish, so
                                    // screens listening for it refresh once this one is gone.
                                    new Handler().postDelayed(notifyEventRunnable, 500);
                                }

                                progressDialog.dismiss();

                                finish();
                            }

                            @Override
                            public void onFail(Object payload) {
                                AlfredResponse resp = (AlfredResponse) payload;

                                progressDialog.dismiss();

                                SnackbarUtil.show(layout, resp.msg, -1);
                            }
                        });
            }
        });

        // Created after the listeners are set but before any click can run, since the confirm
        // handler shows it.
        progressDialog = new LoadingDialog(this);

        hasReassigned = false;
    }

    Runnable notifyEventRunnable = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().post(new KeysChangedEvent());
        }
    };

    @Override
    public void onKeyAdded(int deviceIndex, int keyIndex) {

    }

    @Override
    public void onPinKeyAssign(int deviceIndex) {
        // The device index is the adapter position from the last bind; the key list already chosen
        // goes along so the choice screen can show it.
        MemberDevice device = devices.get(deviceIndex);

        Intent intent = new Intent(this, KdsLockKeyChoiceActivity.class);

        intent.putExtra("PersonID", member.getId());
        intent.putExtra("PersonName", member.getName());
        intent.putExtra("LockID", device.getDid());
        intent.putExtra("KeyType", KEY_TYPE_PIN);
        intent.putExtra("ChosenKeys", (Serializable) device.getPinKeys());

        startActivityForResult(intent, REQUEST_CODE_PIN_KEY);
    }

    @Override
    public void onPinKeyRemoved(int deviceIndex, int keyIndex) {
        MemberDevice device = devices.get(deviceIndex);

        // Removing by index throws if keyIndex is past the end of the list.
        if (device != null) {
            device.getPinKeys().remove(keyIndex);
            device.getPinKeyAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onFingerprintAssign(int deviceIndex) {
        MemberDevice device = devices.get(deviceIndex);

        Intent intent = new Intent(this, KdsLockKeyChoiceActivity.class);

        intent.putExtra("PersonID", member.getId());
        intent.putExtra("PersonName", member.getName());
        intent.putExtra("LockID", device.getDid());
        intent.putExtra("KeyType", KEY_TYPE_FINGERPRINT);
        intent.putExtra("ChosenKeys", (Serializable) device.getFingerprints());

        startActivityForResult(intent, REQUEST_CODE_FP_KEY);
    }

    @Override
    public void onFingerprintRemoved(int deviceIndex, int keyIndex) {
        MemberDevice device = devices.get(deviceIndex);

        if (device != null) {
            device.getFingerprints().remove(keyIndex);
            device.getFingerprintAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onSharedKeyCreate(int deviceIndex) {

    }

    @Override
    public void onSharedKeyAdded(int deviceIndex, int keyIndex) {

    }

    @Override
    public void onSharedKeyChanged(int deviceIndex, int keyIndex) {

    }

    @Override
    public void onSharedKeyRemoved(int deviceIndex, int keyIndex) {

    }

    @Override
    public void onEditToggled(int deviceIndex, int mode) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a result that is OK and has data is applied; a cancelled pick leaves devices and
        // reassigned owners unchanged.
        byte keyType;

        switch (requestCode) {
            case REQUEST_CODE_PIN_KEY:
                if (resultCode == RESULT_OK && data != null) {
                    keyType = KEY_TYPE_PIN;
                } else {
                    return;
                }
                break;

            case REQUEST_CODE_FP_KEY:
                if (resultCode == RESULT_OK && data != null) {
                    keyType = KEY_TYPE_FINGERPRINT;
                } else {
                    return;
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }

        applyKeyChoice(data, keyType);
    }

    private void applyKeyChoice(Intent data, byte keyType) {
        String did = data.getStringExtra("KeyChoiceLockID");

        new StringBuilder("# recive did: \"").append(did).append("\"");

        // The choice screen returns only the change since the list it was given: keys to add, keys
        // to remove and the owners now reassigned.
        ArrayList<FamilyKey> increased = (ArrayList<FamilyKey>) data.getSerializableExtra("KeyChoiceIncreased");

        new StringBuilder("# recive increased keys : ")
                .append(DeviceNameFilter.keysToString(increased));

        ArrayList<FamilyKey> decreased = (ArrayList<FamilyKey>) data.getSerializableExtra("KeyChoiceDecreased");

        new StringBuilder("# recive decreased keys : ")
                .append(DeviceNameFilter.keysToString(decreased));

        // The lock is found by the id sent back, not the index, so the result goes to the right
        // device even after a rebind.
        MemberDevice device = devices.getDevice(did);

        KeyListAdapter keyAdapter = null;

        switch (keyType) {
            case KEY_TYPE_PIN:
                device.getPinKeys().addAll(increased);
                // Adding before removing means a key in both lists ends up removed.
                device.getPinKeys().removeAll(decreased);

                // Sorting by key index keeps the list in a steady order however many picks are
                // merged.
                Collections.sort(device.getPinKeys(), new Comparator<FamilyKey>() {
                    @Override
                    public int compare(FamilyKey leftKey, FamilyKey rightKey) {
                        return Integer.compare(leftKey.getIndex(), rightKey.getIndex());
                    }
                });

                keyAdapter = device.getPinKeyAdapter();
                break;

            case KEY_TYPE_FINGERPRINT:
                device.getFingerprints().addAll(increased);
                device.getFingerprints().removeAll(decreased);

                Collections.sort(device.getFingerprints(), new Comparator<FamilyKey>() {
                    @Override
                    public int compare(FamilyKey leftKey, FamilyKey rightKey) {
                        return Integer.compare(leftKey.getIndex(), rightKey.getIndex());
                    }
                });

                keyAdapter = device.getFingerprintAdapter();
                break;
        }

        if (keyAdapter != null) {
            keyAdapter.notifyDataSetChanged();
        }

        ArrayList<FamilyKeyOwner> reassigned = (ArrayList<FamilyKeyOwner>) data.getSerializableExtra("KeyChoiceReassigned");

        new StringBuilder("# recive reassigned     : ")
                .append(DeviceNameFilter.ownersToString(reassigned));

        // The new reassigned list is compared with the one held here, and only the difference is
        // applied. For example held {A,B} and returned {B,C} adds C and removes A.
        List<FamilyKeyOwner> increasedA = LogUtil.getAdded(this.reassignedOwners, reassigned);

        new StringBuilder("# reassign increased    : ")
                .append(DeviceNameFilter.ownersToString(increasedA));

        List<FamilyKeyOwner> decreasedA = LogUtil.getRemoved(this.reassignedOwners, reassigned);

        new StringBuilder("# reassign decreased    : ")
                .append(DeviceNameFilter.ownersToString(decreasedA));

        this.reassignedOwners.addAll(increasedA);
        this.reassignedOwners.removeAll(decreasedA);
    }
}
