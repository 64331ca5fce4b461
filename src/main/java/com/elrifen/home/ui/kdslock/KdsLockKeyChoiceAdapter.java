/*
 * Feeds a RecyclerView with one row per lock key choice, showing who owns each key and letting the
 * user select or deselect keys for one person. While the choice list is null a single loading row
 * is shown, and when it is empty a single tips row is shown. Each item row carries a Bundle tag
 * with its position and, for keys owned by someone else, the owner's id and name. Tapping a free
 * key flips its chosen flag at once, while tapping another person's unchosen key opens a warning
 * dialog whose confirm listener replays the select path. Each toggle is forwarded to the host,
 * cast to KdsLockKeyChoiceFragment.
 */
package com.elrifen.home.ui.kdslock;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.model.KdsLockKey;
import com.elrifen.home.model.KeyChoice;
import com.elrifen.home.model.KeyOwnership;
import com.elrifen.home.model.Owner;
import com.elrifen.home.widget.AvatarImageView;
import com.elrifen.jni.dialog.BottomAlertDialog;
import com.elrifen.jni.util.AppUtils;

import java.util.List;

public final class KdsLockKeyChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * LOADING is used while choices is null, EMPTY when the list has no entries, and ITEM
     * otherwise; getItemViewType and onCreateViewHolder both rely on these values.
     */
    private static final int VIEW_TYPE_LOADING = -1;
    private static final int VIEW_TYPE_EMPTY = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    public final Context context;

    /**
     * Both click listeners cast this host to KdsLockKeyChoiceFragment to call toggleChoice.
     */
    public final KeyChoiceHost listener;

    /**
     * The person whose keys are being chosen; a row whose owner pid equals personId counts as
     * already assigned to this person and cannot be tapped.
     */
    public final String personId;
    public final String personName;
    public final byte keyType;

    /**
     * Left null by the constructor, which makes the adapter show a single loading row until a list
     * is assigned to this field.
     */
    public List<KeyChoice> choices;
    /**
     * Looked up for each row in onBindViewHolder to find the current owner of that choice.
     */
    public final KeyOwnership ownership;

    /**
     * One dialog shared by all rows; its description and tag are rewritten before each show, and
     * its confirm button goes to KdsLockKeyChoiceWarningClickListener.
     */
    public final BottomAlertDialog warningDialog;
    /**
     * Row whose warning dialog is open; the warning confirm listener uses it to find the card,
     * replays the select click and then clears it.
     */
    public View pendingView;

    /**
     * Handles taps on free rows and confirmed takeovers replayed by the warning listener: it flips
     * the chosen flag, updates the check icon in the same row, and then tells the host. A tag
     * without a position reads the default -1 and is ignored. A free row's tag has no KeyOwnerID,
     * so ownerId is null there. Any exception, including a failed cast, is swallowed by the catch.
     */
    public final View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            try {
                Bundle tag = (Bundle) view.getTag();
                int position = tag.getInt("KeyChoicePos", -1);
                if (position == -1) {
                    return;
                }

                String ownerId = tag.getString("KeyOwnerID");

                KeyChoice choice = choices.get(position);
                boolean assigned = !choice.isChosen();
                choice.setChosen(assigned);

                // The listener receives the card view, so the check icon is looked up through the
                // card's parent.
                View parent = (View)view.getParent();
                ImageView check = (ImageView) parent.findViewById(R.id.check_lock_key_choice);
                check.setActivated(assigned);

                ((KdsLockKeyChoiceFragment) listener).toggleChoice(position, ownerId);
            } catch (Exception ignored) {}
        }
    };

    /**
     * For rows owned by another person, deselecting is immediate, the same as on the select path,
     * but selecting first asks for confirmation. Tapping an unchosen row fills the warning
     * template with the owner's name and personName and shows the dialog. The chosen flag stays
     * unchanged until the dialog is confirmed.
     */
    public final View.OnClickListener warnClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            try {
                Bundle tag = (Bundle) view.getTag();
                int position = tag.getInt("KeyChoicePos", -1);
                if (position == -1) {
                    return;
                }

                String ownerId = tag.getString("KeyOwnerID");
                String ownerName = tag.getString("KeyOwnerName");

                KeyChoice choice = choices.get(position);
                if (choice.isChosen()) {
                    choice.setChosen(false);

                    View parent = (View)view.getParent();
                    ImageView check = (ImageView) parent.findViewById(R.id.check_lock_key_choice);
                    check.setActivated(false);

                    ((KdsLockKeyChoiceFragment) listener).toggleChoice(position, ownerId);
                } else {
                    // Remembered so the confirm listener can find this row's card.
                    pendingView = (View)view.getParent();

                    String description = AppUtils.getString(R.string.lock_key_choice_assigned_warning_tmpl, ownerName, personName);
                    warningDialog.description = description;

                    // The row's tag is stored with the dialog so the owner data is still at hand
                    // when the user confirms.
                    warningDialog.tag = tag;
                    warningDialog.show();
                }
            } catch (Exception ignored) {}

        }
    };

    /**
     * Builds the warning dialog once with an empty description, which warnClickListener fills in
     * before every show.
     */
    public KdsLockKeyChoiceAdapter(@NonNull FragmentActivity context, KeyChoiceHost listener,
                                   String personId, String personName, byte keyType, KeyOwnership ownership) {
        this.context = context;

        this.listener = listener;

        this.personId = personId;
        this.personName = personName;
        this.keyType = keyType;

        this.choices = null;
        this.ownership = ownership;

        warningDialog = new BottomAlertDialog(context,
                AppUtils.getString(R.string.lock_key_choice_assigned_warning),
                "",
                new KdsLockKeyChoiceWarningClickListener(this),
                null);
    }

    /**
     * Both the null and the empty case give 1, so exactly one placeholder row is shown; for
     * example, 3 choices give 3 rows, while 0 or null give 1.
     */
    @Override
    public final int getItemCount() {
        return choices == null || choices.size() == 0 ? 1 : choices.size();
    }

    /**
     * The type depends only on the list state and never on position, so all rows share one type at
     * any moment.
     */
    @Override
    public final int getItemViewType(int position) {
        if (choices == null)  {
            return VIEW_TYPE_LOADING;
        }

        return choices.size() == 0 ? VIEW_TYPE_EMPTY : VIEW_TYPE_ITEM;
    }

    /**
     * An item row falls into one of three cases by owner: no owner or an empty pid, which is free
     * and uses the select listener; an owner other than personId, which uses the warn listener
     * with the owner data in its tag; or personId itself, where the check icon is hidden and the
     * card is disabled.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        if (viewType == VIEW_TYPE_LOADING) {
            // Nothing to bind
        } else if (viewType == VIEW_TYPE_EMPTY) {
            EmptyTipsViewHolder h = (EmptyTipsViewHolder)holder;
            h.emptyTips.setText(AppUtils.getString(R.string.lock_key_empty_tips_tmpl, KdsLockKey.printType(keyType)));
        } else {
            KeyChoice choice = choices.get(position);
            Owner owner = ownership.getOwner(choice);

            KeyChoiceViewHolder h = (KeyChoiceViewHolder)holder;
            h.title.setText(choice.printName());

            if (owner == null || TextUtils.isEmpty(owner.getPid())) {
                // Save position in tag
                Bundle tag = new Bundle();
                // Only the position is saved here, so selectClickListener reads a null KeyOwnerID
                // and passes a null ownerId to the host.
                tag.putInt("KeyChoicePos", position);

                // Not owned by anyone
                h.avatar.setTextShort(null);
                h.ownerName.setText(R.string.lock_key_choice_no_owner);
                h.checkIcon.setVisibility(View.VISIBLE);
                h.checkIcon.setActivated(choice.isChosen());
                h.card.setEnabled(true);
                h.card.setTag(tag);
                h.card.setOnClickListener(selectClickListener);
            } else if (!owner.getPid().equals(personId)) {
                // Collect info in tag
                Bundle tag = new Bundle();
                tag.putInt("KeyChoicePos", position);
                tag.putString("KeyOwnerID", owner.getPid());
                tag.putString("KeyOwnerName", owner.getName());

                // Owned by someone else
                h.avatar.setTextShort(owner.getName());
                h.ownerName.setText(owner.getName());
                h.checkIcon.setVisibility(View.VISIBLE);
                h.checkIcon.setActivated(choice.isChosen());
                h.card.setEnabled(true);
                h.card.setTag(tag);
                h.card.setOnClickListener(warnClickListener);
            } else {
                // Cannot select
                h.avatar.setTextShort(personName);
                h.ownerName.setText(personName);
                h.checkIcon.setVisibility(View.GONE);
                // This branch sets no tag or listener; disabling the card is what keeps it from
                // taking taps.
                h.card.setEnabled(false);
            }

            // The assigned badge and cover show only in the third case, where the key already
            // belongs to this person; this condition is the negation of that branch.
            if (owner == null || TextUtils.isEmpty(owner.getPid()) || !owner.getPid().equals(personId)) {
                h.assignedText.setVisibility(View.GONE);
                h.coverLayout.setVisibility(View.GONE);
            } else {
                h.assignedText.setVisibility(View.VISIBLE);
                h.coverLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Any type other than LOADING and ITEM, which can only be EMPTY here, gets the tips layout.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int vtype) {
        RecyclerView.ViewHolder holder;

        if (vtype == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_empty_loading, parent, false);
            holder = new LoadingViewHolder(view);
        } else if (vtype == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_kds_lock_key_choice, parent, false);
            holder = new KeyChoiceViewHolder(view);
        } else {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_kds_lock_key_empty_simple, parent, false);
            holder = new EmptyTipsViewHolder(view);
        }

        return holder;
    }

    /**
     * Marker interface with no methods; the adapter still casts its host to
     * KdsLockKeyChoiceFragment to reach toggleChoice.
     */
    public interface KeyChoiceHost {
    }

    /**
     * Holds the tips text that onBindViewHolder fills with the printed key type.
     */
    public final class EmptyTipsViewHolder extends RecyclerView.ViewHolder {
        public final TextView emptyTips;

        public EmptyTipsViewHolder(View itemView) {
            super(itemView);
            this.emptyTips = (TextView) itemView.findViewById(R.id.txt_key_empty_tips);
        }
    }

    /**
     * Caches the views of one key row; assignedText and coverLayout form the overlay shown when
     * the key already belongs to this person.
     */
    public final class KeyChoiceViewHolder extends RecyclerView.ViewHolder {
        public final CardView card;
        public final TextView title;
        public final AvatarImageView avatar;
        public final TextView ownerName;
        public final ImageView checkIcon;

        public final TextView assignedText;
        public final ConstraintLayout coverLayout;

        public KeyChoiceViewHolder(View view) {
            super(view);

            card = (CardView) view.findViewById(R.id.view_lock_key_choice_card);
            title = (TextView) view.findViewById(R.id.txt_lock_key_choice_title);
            avatar = (AvatarImageView) view.findViewById(R.id.img_lock_key_owner_avator);
            ownerName = (TextView) view.findViewById(R.id.txt_lock_key_owner_name);
            checkIcon = (ImageView) view.findViewById(R.id.check_lock_key_choice);

            assignedText = (TextView) view.findViewById(R.id.txt_device_choice_assigned);
            coverLayout = (ConstraintLayout) view.findViewById(R.id.lyt_device_choice_cover);
        }
    }

    /**
     * Holds the loading layout; nothing is ever bound to it.
     */
    public final class LoadingViewHolder extends RecyclerView.ViewHolder {
        protected LoadingViewHolder(View v) {
            super(v);
        }
    }
}
