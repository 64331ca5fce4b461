/*
 * Shows lock keys as a RecyclerView list from which the user picks keys for the person given by
 * masterID and masterName. While keys is null the list shows one loading row, an empty list shows
 * one empty-tips row, and otherwise each key gets a card. Each card's behaviour depends on the
 * key's owner from ownership: keys held by the master are locked, unowned keys toggle on tap, and
 * keys held by someone else go through a warning dialog before they can be chosen.
 * onBindViewHolder stores a Bundle with position and owner data as each card's tag, and the click
 * handlers read it back to update KeyChoice.isChosen and notify choiceListener.
 */
package com.elrifen.home.ui.kdslock;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.model.KdsLockKey;
import com.elrifen.home.model.KeyChoice;
import com.elrifen.home.model.KeyOwner;
import com.elrifen.home.model.KeyOwnership;
import com.elrifen.home.util.AppUtil;
import com.elrifen.home.widget.AssignedWarningDialog;
import com.elrifen.home.widget.AvatarImageView;

import java.util.List;

public class KeyChoiceItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types from getItemViewType; the loading and empty types each stand for a single
     * placeholder row.
     */
    private static final int TYPE_LOADING = -1;
    private static final int TYPE_EMPTY = 0;
    private static final int TYPE_DEVICE = 1;

    /**
     * Null means not loaded yet. The field is package-private so the owner can assign it, and
     * positions passed to choiceListener index into it.
     */
    List<KeyChoice> keys;

    /**
     * Compared with each owner's pid to find keys already held by this person.
     */
    private String masterID;

    private String masterName;

    private byte keyType;

    private KeyOwnership ownership;

    private Context context;

    private AssignedWarningDialog warningDialog;

    /**
     * Row whose owned-key click opened the warning dialog; the dialog's confirm handler uses it
     * and then clears it.
     */
    private View itemView;

    /**
     * Handles unowned keys, and confirmed owned keys through the dialog. It flips the chosen flag
     * and the check icon found in the card's parent row. Any failure, such as a tag that is not a
     * Bundle or a stale position, is swallowed, so the tap does nothing.
     */
    private View.OnClickListener unownedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Bundle bundle = (Bundle) v.getTag();
                int position = bundle.getInt("KeyChoicePos", -1);
                if (position == -1) {
                    return;
                }

                String ownerID = bundle.getString("KeyOwnerID");
                KeyChoice choice = keys.get(position);
                boolean chosen = !choice.isChosen();
                choice.setChosen(chosen);
                View parent = (View) v.getParent();
                ImageView chosenIcon = parent.findViewById(R.id.check_lock_key_choice);
                chosenIcon.setActivated(chosen);
                // For a plain unowned card ownerID is null, because its bundle holds only the
                // position.
                choiceListener.onChoiceToggled(position, ownerID);
            } catch (Exception ignore) {
            }
        }
    };

    /**
     * Handles keys held by another owner: a chosen key is unchosen at once, while choosing it
     * needs the user to confirm.
     */
    private View.OnClickListener ownedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Bundle bundle = (Bundle) v.getTag();
                int position = bundle.getInt("KeyChoicePos", -1);
                if (position == -1) {
                    return;
                }

                String ownerID = bundle.getString("KeyOwnerID");
                String ownerName = bundle.getString("KeyOwnerName");
                KeyChoice choice = keys.get(position);
                boolean chosen = choice.isChosen();
                if (chosen) {
                    choice.setChosen(false);
                    View parent = (View) v.getParent();
                    ImageView chosenIcon = parent.findViewById(R.id.check_lock_key_choice);
                    chosenIcon.setActivated(false);
                    choiceListener.onChoiceToggled(position, ownerID);
                } else {
                    // Remembered so the confirm handler can find this row's card after the dialog
                    // closes.
                    itemView = (View) v.getParent();
                    // The message names the current holder and the person the key would move to.
                    warningDialog.message = AppUtil.formatString(R.string.lock_key_choice_assigned_warning_tmpl,
                            ownerName,
                            masterName);
                    // Keeps the card's bundle with the dialog while it is open.
                    warningDialog.payload = bundle;
                    warningDialog.show();
                }
            } catch (Exception ignore) {
            }
        }
    };

    private KeyChoiceListener choiceListener;


    KeyChoiceItemAdapter(Context context, KeyChoiceListener listener, String pid, String pName,
                         byte keyType, KeyOwnership ownership) {
        this.context = context;
        choiceListener = listener;
        masterID = pid;
        masterName = pName;
        this.keyType = keyType;
        keys = null;
        this.ownership = ownership;
        warningDialog = new AssignedWarningDialog(context,
                AppUtil.getString(R.string.lock_key_choice_assigned_warning),
                "",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Guards against a confirm with no pending row, such as a second confirm
                        // after itemView was cleared.
                        if (itemView == null) {
                            return;
                        }

                        // confirmed: toggle the key through the unowned handler, then restore the owned one
                        CardView card = itemView.findViewById(R.id.view_lock_key_choice_card);
                        // The unowned listener is swapped in only for this one call. The owned
                        // path opens the dialog only for an unchosen key, so the call sets it to
                        // chosen and notifies the listener. The owned listener is then restored so
                        // later taps warn again.
                        card.setTag(v.getTag());
                        card.setOnClickListener(unownedClickListener);
                        card.callOnClick();
                        card.setOnClickListener(ownedClickListener);
                        itemView = null;
                    }
                }, null);
    }

    @Override
    public int getItemCount() {
        // Example: null gives 1 loading row, an empty list gives 1 empty row, and 3 keys give 3
        // rows.
        if (keys == null) {
            return 1;
        }
        if (keys.size() == 0) {
            return 1;
        }
        return keys.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the list's state, never on position, so every row shares one
        // type.
        if (keys == null) {
            return TYPE_LOADING;
        }
        if (keys.size() == 0) {
            return TYPE_EMPTY;
        }
        return TYPE_DEVICE;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        switch (itemType) {
            // The loading row has nothing to bind.
            case TYPE_LOADING: {
                break;
            }
            case TYPE_EMPTY: {
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                emptyViewHolder.emptyTipsText.setText(AppUtil.formatString(R.string.lock_key_empty_tips_tmpl,
                        KdsLockKey.showType(keyType)));
                break;
            }
            case TYPE_DEVICE: {
                // keys is non-null and non-empty here, because only that state yields TYPE_DEVICE.
                KeyChoice choice = keys.get(position);
                KeyOwner owner = ownership.getOwner(choice);
                ChoiceViewHolder choiceViewHolder = (ChoiceViewHolder) holder;
                choiceViewHolder.titleText.setText(choice.showName());

                // A null owner or an empty pid both count as unowned and fall through to the last
                // branch.
                if (owner != null && !TextUtils.isEmpty(owner.getPid())) {
                    if (owner.getPid().equals(masterID)) {
                        // assigned to master, can not unassign
                        choiceViewHolder.card.setEnabled(false);
                        choiceViewHolder.checkIcon.setVisibility(View.GONE);
                        choiceViewHolder.avatarView.setTextShort(masterName);
                        choiceViewHolder.ownerNameText.setText(masterName);
                        choiceViewHolder.assignedText.setVisibility(View.VISIBLE);
                        choiceViewHolder.coverLayout.setVisibility(View.VISIBLE);
                    } else {
                        // assigned to other owner
                        Bundle bundle = new Bundle();
                        bundle.putInt("KeyChoicePos", position);
                        bundle.putString("KeyOwnerID", owner.getPid());
                        bundle.putString("KeyOwnerName", owner.getName());
                        choiceViewHolder.card.setEnabled(true);
                        choiceViewHolder.card.setTag(bundle);
                        choiceViewHolder.card.setOnClickListener(ownedClickListener);
                        choiceViewHolder.checkIcon.setVisibility(View.VISIBLE);
                        // The check icon reflects the model's chosen flag, so toggles made before
                        // a rebind are kept.
                        choiceViewHolder.checkIcon.setActivated(choice.isChosen());
                        choiceViewHolder.avatarView.setTextShort(owner.getName());
                        choiceViewHolder.ownerNameText.setText(owner.getName());
                        choiceViewHolder.assignedText.setVisibility(View.GONE);
                        choiceViewHolder.coverLayout.setVisibility(View.GONE);
                    }
                } else {
                    // assigned nobody
                    Bundle bundle = new Bundle();
                    bundle.putInt("KeyChoicePos", position);
                    choiceViewHolder.card.setEnabled(true);
                    choiceViewHolder.card.setTag(bundle);
                    choiceViewHolder.card.setOnClickListener(unownedClickListener);
                    choiceViewHolder.checkIcon.setVisibility(View.VISIBLE);
                    choiceViewHolder.checkIcon.setActivated(choice.isChosen());
                    choiceViewHolder.avatarView.setTextShort(null);
                    choiceViewHolder.ownerNameText.setText(R.string.lock_key_choice_no_owner);
                    choiceViewHolder.assignedText.setVisibility(View.GONE);
                    choiceViewHolder.coverLayout.setVisibility(View.GONE);
                }
                break;
            }
            default:
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item;
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_LOADING: {
                item = LayoutInflater.from(context).inflate(R.layout.item_empty_loading,
                        parent, false);
                holder = new LoadingViewHolder(item);
                break;
            }
            // The empty layout is also the fallback for any unexpected view type.
            case TYPE_EMPTY:
            default: {
                item = LayoutInflater.from(context).inflate(R.layout.item_kds_lock_key_empty_simple,
                        parent, false);
                holder = new EmptyViewHolder(item);
                break;
            }
            case TYPE_DEVICE: {
                item = LayoutInflater.from(context).inflate(R.layout.item_kds_lock_key_choice,
                        parent, false);
                holder = new ChoiceViewHolder(item);
                break;
            }
        }
        return holder;
    }

    /**
     * Holds the loading placeholder row, which needs no view lookups.
     */
    final class LoadingViewHolder extends RecyclerView.ViewHolder {

        LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the row shown when there are no keys.
     */
    final class EmptyViewHolder extends RecyclerView.ViewHolder {

        TextView emptyTipsText;

        EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
            emptyTipsText = itemView.findViewById(R.id.txt_key_empty_tips);
        }
    }

    /**
     * Holds the views of one key card. The card itself carries the tag and click listener, and the
     * check icon is a sibling inside the same row.
     */
    final class ChoiceViewHolder extends RecyclerView.ViewHolder {

        CardView card;

        TextView titleText;

        AvatarImageView avatarView;

        TextView ownerNameText;

        ImageView checkIcon;

        TextView assignedText;

        ConstraintLayout coverLayout;

        ChoiceViewHolder(@NonNull View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.view_lock_key_choice_card);
            titleText = itemView.findViewById(R.id.txt_lock_key_choice_title);
            avatarView = itemView.findViewById(R.id.img_lock_key_owner_avator);
            ownerNameText = itemView.findViewById(R.id.txt_lock_key_owner_name);
            checkIcon = itemView.findViewById(R.id.check_lock_key_choice);
            assignedText = itemView.findViewById(R.id.txt_device_choice_assigned);
            coverLayout = itemView.findViewById(R.id.lyt_device_choice_cover);
        }

    }

    /**
     * Called after each toggle with the key's index in keys. ownerID is the previous holder for
     * owned keys and null for unowned ones.
     */
    public interface KeyChoiceListener {
        void onChoiceToggled(int position, String ownerID);
    }
}
