/*
 * Fragment that lets the user pick which keys of one type on a lock belong to one person.
 * onCreateSafe reads and checks the arguments, loads the lock, and builds the choice list, marking
 * keys found in ChosenKeys as chosen. createView sets up the list with a fresh ownership and the
 * adapter, then posts the lock did to /v1/dev/keyperson with an OwnersCallback2 built with this
 * fragment. Row taps reach toggleChoice, which reports an assign or an unassign to the attached
 * context through KeyChoiceListener.
 */
package com.elrifen.home.ui.kdslock;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.KdsLockKey;
import com.elrifen.home.model.KeyChoice;
import com.elrifen.home.model.KeyOwnership;
import com.elrifen.jni.async.SafeFragment;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.kdslock.OwnersCallback2;
import com.elrifen.jni.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KdsLockKeyChoiceFragment extends SafeFragment implements KdsLockKeyChoiceAdapter.KeyChoiceHost {
    /**
     * Implemented by the context the fragment attaches to; it receives the choice, the lock did
     * and the current owner id, which is null for a free key.
     */
    public interface KeyChoiceListener {
        void onKeyAssign(KeyChoice choice, String lockId, String ownerId);
        void onKeyUnassign(KeyChoice choice, String lockId, String ownerId);
    }

    /**
     * These fields come from the fragment arguments, and all of them are required: onCreateSafe
     * throws IllegalArgumentException when any is missing.
     */
    public String personId;
    public String personName;
    public KdsLock lock;
    public byte keyType;
    /**
     * Shared by reference with the adapter, so once it is filled, rows show owners on their next
     * bind.
     */
    public KeyOwnership ownership;

    public View rootView;
    public KdsLockKeyChoiceAdapter adapter;
    /**
     * Built in onCreateSafe in pickKeys order; toggleChoice indexes it by the adapter position, so
     * it must keep the same order as the adapter's list.
     */
    public ArrayList<KeyChoice> choices;

    public KeyChoiceListener listener;

    /**
     * A context that does not implement KeyChoiceListener makes attaching throw
     * ClassCastException.
     */
    @Override
    public final void onAttachContext(@NonNull Context context) {
        if (!(context instanceof KeyChoiceListener)) {
            throw new ClassCastException(context.toString()
                    + " must implement KdsLockKeyChoiceFragment.IListener");
        }

        listener = (KeyChoiceListener) context;
    }

    @Override
    public final void onCreateSafe() {
        Bundle args = getArguments();

        if (args == null) {
            throw new IllegalArgumentException("Missing input argument!");
        }

        personId = args.getString("PersonID");
        // PersonID only has to be non-null, while PersonName must also be non-empty.
        if (personId == null) {
            throw new IllegalArgumentException("Missing input argument PersonID!");
        }

        personName = args.getString("PersonName");
        if (TextUtils.isEmpty(personName)) {
            throw new IllegalArgumentException("Missing input argument PersonName!");
        }

        // LockID is not checked on its own; a lookup that finds no lock is reported as the missing
        // argument.
        lock = DeviceManagerFacade.getInstance().getLockByDid(args.getString("LockID"));
        if (lock == null) {
            throw new IllegalArgumentException("Missing input argument LockID!");
        }

        // -1 is the default used to detect a missing value, so an explicit key type of -1 is
        // rejected as well.
        keyType = args.getByte("KeyType", (byte) -1);
        if (keyType == -1) {
            throw new IllegalArgumentException("Missing input argument KeyType!");
        }

        @SuppressWarnings("unchecked")
        List<KdsLockKey> assignedKeys = (List<KdsLockKey>) args.getSerializable("ChosenKeys");
        if (assignedKeys == null) {
            throw new IllegalArgumentException("Missing input argument ChosenKeys!");
        }

        List<KdsLockKey> keys = lock.getExt().pickKeys(keyType);
        ArrayList<KeyChoice> list = new ArrayList<KeyChoice>();

        for (KdsLockKey key : keys) {
            KeyChoice choice = new KeyChoice(key);
            // contains compares through KdsLockKey.equals, so the initial chosen marks depend on
            // how keys compare.
            if (assignedKeys.contains(key)) {
                choice.setChosen(true);
            }

            list.add(choice);
        }

        choices = list;
    }

    @Override
    public final View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_kds_lock_key_choice, container, false);

        TextView textView = rootView.findViewById(R.id.txt_lock_key_choice_tips);
        textView.setText(AppUtils.getString(R.string.lock_key_choice_tips_tmpl, personName));

        RecyclerView recyclerView = rootView.findViewById(R.id.view_lock_key_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The ownership starts empty. OwnersCallback2 fills it after /v1/dev/keyperson returns,
        // so rows shown before then have no owner.
        ownership = new KeyOwnership();
        adapter = new KdsLockKeyChoiceAdapter(getActivity(), this, personId, personName, keyType, ownership);
        recyclerView.setAdapter(adapter);

        JSONObject params = new JSONObject();
        // A failed put is ignored, and the request is still posted without did.
        try {
            params.put("did", lock.getDid());
        } catch (JSONException ignored) {}
        ApiHolder.apiClient.postAsync("/v1/dev/keyperson", params, new OwnersCallback2(this));
        return rootView;
    }

    /**
     * The adapter flips the chosen flag before calling this method, so assigned is true only when
     * the key was chosen before the tap. For example, a free key tapped from unchosen to chosen
     * now has isChosen true, so assigned is false and onKeyAssign fires with a null ownerId.
     */
    public final void toggleChoice(int position, String ownerId) {
        KeyChoice choice = choices.get(position);
        boolean assigned = !choice.isChosen();
        boolean owned = !TextUtils.isEmpty(ownerId);

        if (assigned) {
            listener.onKeyUnassign(choice, lock.getDid(), ownerId);
        } else {
            listener.onKeyAssign(choice, lock.getDid(), ownerId);
        }
    }
}
