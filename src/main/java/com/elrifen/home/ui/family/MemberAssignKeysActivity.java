/*
 * Shows each device of one family member in create mode and lets the user pick which PIN keys,
 * fingerprints and access cards that member gets on each device before confirming or skipping.
 * initViews loads the member named by the PersonID extra, builds a MemberDeviceSet and hands it to
 * a DeviceListAdapter with this activity as the action listener. A pick goes out through
 * openKeyChoice to KdsLockKeyChoiceActivity and comes back through onActivityResult into
 * applyKeyChoice, which edits the device's key lists in place and updates reassignedKeys.
 * showUnassignSnackbar drops a key from the pick locally, and the skip and confirm listeners are
 * given this activity to act on that state.
 */
package com.elrifen.home.ui.family;

import android.content.Intent;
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
import com.elrifen.home.model.FamilyKeyOwner;
import com.elrifen.home.model.FamilyMember;
import com.elrifen.home.ui.kdslock.KdsLockKeyChoiceActivity;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.event.RefreshDevicesEvent;
import com.elrifen.jni.family.MemberAssignCloseListener;
import com.elrifen.jni.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MemberAssignKeysActivity extends BaseTaskActivity
        implements DeviceListAdapter.DeviceActionListener {

    /**
     * Set in initViews to the first child of android.R.id.content, which is the root view of
     * activity_member_assign_keys.
     */
    public View rootView;

    /**
     * Key owners reported as reassigned by the key choice screen, gathered across all devices and
     * key types; applyKeyChoice updates it from each result's KeyChoiceReassigned list instead of
     * replacing it.
     */
    public ArrayList<FamilyKeyOwner> reassignedKeys;

    /**
     * Device list shared with the adapter; each device's key lists hold the member's pending pick
     * and are edited in place, so the adapters show changes once notified.
     */
    public MemberDeviceSet keySelection;

    /**
     * Never null after initViews, which throws first if the lookup fails.
     */
    public FamilyMember member;

    /**
     * Set only when confirm is pressed with at least one reassigned owner; it decides whether a
     * refresh event is posted after success.
     */
    public boolean reassigned;

    // Back is disabled; the screen is left through the skip or confirm button.
    @Override
    public void onBackPressed() {
    }

    @Override
    public final void initViews() {
        // The id also goes into the exception message, so a failed lookup names the id that was
        // asked for.
        String mid = getIntent().getStringExtra("PersonID");

        member = DeviceManagerFacade.getInstance().getFamilyMember(mid);

        if (member == null) {
            throw new IllegalArgumentException("No such member \"" + mid + "\"!");
        }

        // Created before any key choice result can arrive, since applyKeyChoice adds to and
        // removes from it.
        reassignedKeys = new ArrayList<>();

        setContentView(R.layout.activity_member_assign_keys);

        rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));

        // Home, up and the default title are all hidden; the title is set on the toolbar's own
        // TextView instead, and the missing up arrow matches the disabled back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolTitle = (TextView) findViewById(R.id.toolbar_title);
        toolTitle.setText(R.string.family_member_assign_keys_title);

        TextView txtTips = (TextView) findViewById(R.id.txt_member_assign_keys_tips);
        // The tip text is a template filled with the member's name.
        txtTips.setText(AppUtils.getString(R.string.family_member_assign_keys_tips_tmpl, member.getName()));

        RecyclerView deviceView = (RecyclerView) findViewById(R.id.view_member_profile_devices);
        deviceView.setItemAnimator(new DefaultItemAnimator());
        deviceView.setLayoutManager(new LinearLayoutManager(this));

        keySelection = new MemberDeviceSet(this);

        // Every device starts in create mode, so the adapter shows the assign entries and no edit
        // toggle.
        for (MemberDevice mdevice : keySelection) {
            mdevice.setMode(MemberDevice.MODE_CREATE);
        }

        // The activity serves as both the context and the action listener for the device list.
        deviceView.setAdapter(new DeviceListAdapter(this, keySelection, this));

        findViewById(R.id.btn_member_assign_keys_skip).setOnClickListener(new MemberAssignCloseListener(this));
        findViewById(R.id.btn_member_assign_keys_confirm).setOnClickListener(new ConfirmAssignClickListener(this));

        reassigned = false;
    }

    /**
     * Posted half a second after a successful assignment, once this screen is gone, so screens
     * listening for it refresh.
     */
    public final Runnable pendingTask = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().post(new RefreshDevicesEvent());
        }
    };

    /**
     * Opens the key choice screen for one device and key type, passing in the keys already picked
     * for that type. Type 0 uses the PIN key list, 4 the fingerprints and 3 the access cards; each
     * has its own request code, so onActivityResult can recover the type. Any other type returns
     * without opening anything.
     */
    @Override
    public final void openKeyChoice(int deviceIndex, byte keyType) {
        final int requestCode;
        final List<FamilyKey> chosenKeys;
        MemberDevice device = keySelection.get(deviceIndex);
        switch (keyType) {
            case 0:
                requestCode = 10007;
                chosenKeys = device.getPinKeys();
                break;
            case 4:
                requestCode = 10008;
                chosenKeys = device.getFingerprints();
                break;
            case 3:
                requestCode = 10019;
                chosenKeys = device.getAccessCards();
                break;
            default:
                return;
        }

        Intent intent = new Intent(this, KdsLockKeyChoiceActivity.class);

        intent.putExtra("PersonID", member.getId());
        intent.putExtra("PersonName", member.getName());
        intent.putExtra("LockID", device.getDevice().getDid());
        intent.putExtra("KeyType", keyType);
        // putExtra has no List overload, so the list is cast to Serializable; the cast fails at
        // runtime if the list returned is not Serializable.
        intent.putExtra("ChosenKeys", (Serializable) chosenKeys);

        startActivityForResult(intent, requestCode);
    }

    /**
     * Here the unassign button only drops the key from the pick; nothing is sent before confirm.
     */
    @Override
    public final void showUnassignSnackbar(int deviceIndex, int keyIndex, byte keyType) {
        // keyIndex is a position in that device's list for the type, and remove(int) drops by
        // position; an index outside the list throws IndexOutOfBoundsException. Unknown key types
        // change nothing.
        MemberDevice device = keySelection.get(deviceIndex);

        switch (keyType) {
            case 0:
                device.getPinKeys().remove(keyIndex);
                // Only that device's key list adapter is notified, not the device list.
                device.getPinKeyAdapter().notifyDataSetChanged();
                break;
            case 4:
                device.getFingerprints().remove(keyIndex);
                device.getFingerprintAdapter().notifyDataSetChanged();
                break;
            case 3:
                device.getAccessCards().remove(keyIndex);
                device.getAccessCardAdapter().notifyDataSetChanged();
                break;
        }
    }

    /**
     * Invite, shared key, schedule and mode actions do nothing here; with setDeviceMode empty,
     * every device keeps the create mode set in initViews.
     */
    @Override
    public final void onInviteClick(int deviceIndex) {
    }

    @Override
    public final void editSharedKey(int deviceIndex, int keyIndex) {
    }

    @Override
    public final void confirmRemoveSharedKey(int deviceIndex, int keyIndex) {
    }

    @Override
    public final void onSharedKeyClick(int deviceIndex, int keyIndex) {
    }

    @Override
    public final void openKeySchedule(int deviceIndex, int keyIndex, byte keyType) {
    }

    @Override
    public final void setDeviceMode(int deviceIndex, int mode) {
    }

    /**
     * Maps the request code back to the key type used in openKeyChoice, and unknown codes go to
     * the superclass. A result is applied only when it is RESULT_OK with data, so a cancelled key
     * choice leaves the pick unchanged.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        byte keyType;

        switch (requestCode) {
            case 10007:
                keyType = 0;
                break;
            case 10008:
                keyType = 4;
                break;
            case 10019:
                keyType = 3;
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }

        if (resultCode == RESULT_OK && data != null) {
            applyKeyChoice(data, keyType);
        }
    }

    /**
     * Applies one key choice result to the device named by KeyChoiceLockID. Example with PIN keys:
     * the pick is [k2, k5] and the screen returns increased [k1] and decreased [k5]; the list
     * becomes [k2, k5, k1], then [k2, k1], and is then sorted in PinKeyIndexComparator order.
     */
    @SuppressWarnings("unchecked")
    public final void applyKeyChoice(Intent data, byte keyType) {
        String did = data.getStringExtra("KeyChoiceLockID");
        printFormattedChunked("# recive did: \"%s\"", did);

        ArrayList<FamilyKey> increased = (ArrayList<FamilyKey>) data.getSerializableExtra("KeyChoiceIncreased");
        printFormattedChunked("# recive increased keys : %s", AppUtils.listToString(increased));

        ArrayList<FamilyKey> decreased = (ArrayList<FamilyKey>) data.getSerializableExtra("KeyChoiceDecreased");
        printFormattedChunked("# recive decreased keys : %s", AppUtils.listToString(decreased));

        // The device is looked up by the lock id the choice screen sends back, not by the list
        // index used to open it.
        MemberDevice device = keySelection.getDevice(did);

        List<FamilyKey> keys;
        MemberKeyAdapter keyAdapter;
        Comparator<FamilyKey> byIndex;
        // The default branch covers type 3, access cards, and also any other type.
        switch (keyType) {
            case 0:
                keys = device.getPinKeys();
                keyAdapter = device.getPinKeyAdapter();
                byIndex = new PinKeyIndexComparator();
                break;
            case 4:
                keys = device.getFingerprints();
                keyAdapter = device.getFingerprintAdapter();
                byIndex = new FingerprintIndexComparator();
                break;
            default:
                keys = device.getAccessCards();
                keyAdapter = device.getAccessCardAdapter();
                byIndex = new AccessCardIndexComparator();
                break;
        }

        // Adding runs before removing, so a key listed in both ends up gone, because removeAll
        // drops every equal entry.
        keys.addAll(increased);
        keys.removeAll(decreased);
        // Sorting with the type's comparator keeps the order the same whatever order the keys were
        // added in.
        Collections.sort(keys, byIndex);
        keyAdapter.notifyDataSetChanged();

        ArrayList<FamilyKeyOwner> reassignedNow = (ArrayList<FamilyKeyOwner>) data.getSerializableExtra("KeyChoiceReassigned");
        printFormattedChunked("# recive reassigned     : %s", AppUtils.listToString(reassignedNow));

        // The two differences are taken against the stored list before it is changed, then
        // applied, adding first and removing second.
        List<FamilyKeyOwner> increasedA = AppUtils.difference(reassignedNow, this.reassignedKeys);
        printFormattedChunked("# reassign increased    : %s", AppUtils.listToString(increasedA));

        List<FamilyKeyOwner> decreasedA = AppUtils.difference(this.reassignedKeys, reassignedNow);
        printFormattedChunked("# reassign decreased    : %s", AppUtils.listToString(decreasedA));

        this.reassignedKeys.addAll(increasedA);
        this.reassignedKeys.removeAll(decreasedA);
    }
}
