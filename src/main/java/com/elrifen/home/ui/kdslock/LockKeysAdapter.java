/*
 * Renders a lock's key list in a RecyclerView in one of three modes, chosen only by the state of
 * the keys list. A null list gives a single network-error row with a retry button, an empty list
 * gives a single placeholder row offering key creation, and otherwise there is one row per key.
 * getItemCount and getItemViewType apply the same null/empty test so that the row count and row
 * type always agree; onCreateViewHolder inflates a layout by type and onBindViewHolder fills it.
 * Menu, create and retry taps are passed out through KeyActionListener. Owner details come from
 * the KeyOwnership lookup, and schedules are formatted in the supplied time zone.
 */
package com.elrifen.home.ui.kdslock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.model.KdsLockKey;
import com.elrifen.home.model.KeyOwner;
import com.elrifen.home.model.KeyOwnership;
import com.elrifen.home.util.LogUtil;
import com.elrifen.home.widget.AvatarImageView;

import java.util.List;
import java.util.TimeZone;

public class LockKeysAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; they only need to be distinct.
     */
    private static final int TYPE_KEY = 1;

    private static final int TYPE_EMPTY = 0;

    private static final int TYPE_NETWORK_ERROR = 2;

    private Context context;

    /**
     * Package-visible so the owning screen can replace it: null means loading failed and shows the
     * error row, empty means no keys and shows the placeholder row. As with any RecyclerView
     * adapter, it must be notified after the list changes.
     */
    List<KdsLockKey> keys;

    /**
     * onKeyMenuClick receives the adapter position of the tapped key row, which the caller can use
     * to index keys.
     */
    public interface KeyActionListener {
        void onKeyMenuClick(int position);

        void onCreateKeyClick();

        void onRetryClick();
    }

    private TimeZone timeZone;

    /**
     * Key type shared by every row of this list; it words the empty-state texts through
     * KdsLockKey.showType and decides whether the create button is shown.
     */
    private byte keyType;

    private KeyActionListener actionListener;

    /**
     * Queried once per bound key row to find the owner shown in the avatar and name views.
     */
    private KeyOwnership keyOwnership;

    /**
     * Stores the given references as they are; nothing is copied or checked for null here.
     */
    LockKeysAdapter(Context context, TimeZone timeZone, byte keyType,
                    List<KdsLockKey> keys, KeyOwnership keyOwnership,
                    KeyActionListener listener) {
        this.context = context;
        this.timeZone = timeZone;
        this.keyType = keyType;
        this.keys = keys;
        this.keyOwnership = keyOwnership;
        this.actionListener = listener;
    }

    @Override
    public int getItemCount() {
        // Null and empty both give one row, so the list is never blank: the error row or the
        // placeholder row takes the single slot.
        if (keys == null) {
            return 1;
        } else if (keys.size() == 0) {
            return 1;
        } else {
            return keys.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Depends only on the list state and not on position, so when keys exist every position is
        // a key row.
        if (keys == null) {
            return TYPE_NETWORK_ERROR;
        } else if (keys.size() == 0) {
            return TYPE_EMPTY;
        } else {
            return TYPE_KEY;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the current list rather than read from the holder, so keys
        // must not change between a notify and the bind, or the cast below would not match the
        // holder.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_KEY: {
                KdsLockKey key = keys.get(position);
                KeyViewHolder viewHolder = (KeyViewHolder) holder;
                // The tag carries the bound position to the click handler, and every bind sets it
                // again, so a recycled holder reports the row it currently shows.
                viewHolder.menuButton.setTag(position);
                viewHolder.menuButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        actionListener.onKeyMenuClick((Integer) v.getTag());
                    }

                });
                viewHolder.titleView.setText(key.showName());
                // Both branches are needed because holders are reused; without the GONE branch a
                // recycled view would keep the badge of an earlier new key.
                if (key.isNew()) {
                    viewHolder.newBadge.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.newBadge.setVisibility(View.GONE);
                }

                KeyOwner keyOwner = keyOwnership.getOwner(key);
                String ownerName = null;
                // A missing owner, or one with an empty pid, counts as unowned and gets the
                // placeholder image and "no owner" text. Otherwise the image is cleared and the
                // avatar is given the owner's name through setTextShort.
                if (keyOwner == null || TextUtils.isEmpty(keyOwner.getPid())) {
                    viewHolder.ownerAvatar.setImageResource(R.drawable.device_key_bind_combined);
                    viewHolder.ownerNameView.setText(R.string.lock_key_choice_no_owner);
                } else {
                    ownerName = keyOwner.getName();
                    // Replaces any placeholder image left over when this holder last showed an
                    // unowned key.
                    viewHolder.ownerAvatar.setImageResource(R.color.transparent);
                    viewHolder.ownerAvatar.setTextShort(ownerName);
                    viewHolder.ownerNameView.setText(ownerName);
                }
                viewHolder.scheduleView.setText(key.showSchedule(timeZone));
                break;
            }
            case TYPE_EMPTY: {
                EmptyKeyViewHolder viewHolder = (EmptyKeyViewHolder) holder;

                // Both empty-state texts insert the display name of keyType into string templates.
                viewHolder.tipsView.setText(
                        LogUtil.getFormattedString(R.string.lock_key_empty_tips_tmpl,
                                KdsLockKey.showType(keyType)));
                viewHolder.createTipView.setText(
                        LogUtil.getFormattedString(R.string.lock_key_create_confirm_tips_tmpl,
                                KdsLockKey.showType(keyType)));

                viewHolder.createButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onCreateKeyClick();
                    }
                });

                // Only key type 0 may be created from here
                viewHolder.createButton.setVisibility(
                        keyType == 0 ?
                                View.VISIBLE : View.GONE);
                break;
            }
            case TYPE_NETWORK_ERROR: {
                NetworkErrorViewHolder viewHolder = (NetworkErrorViewHolder) holder;
                viewHolder.retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the other two handlers, this one tolerates a null listener.
                        if (actionListener != null) {
                            actionListener.onRetryClick();
                        }
                    }
                });
                break;
            }
            default:
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every branch of the switch assigns a holder, so the return value is never null.
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case TYPE_KEY: {
                View keyView = LayoutInflater.from(context)
                        .inflate(R.layout.item_kds_lock_key, parent, false);
                viewHolder = new KeyViewHolder(keyView);
                break;
            }
            case TYPE_NETWORK_ERROR: {
                final View errorView = LayoutInflater.from(context)
                        .inflate(R.layout.item_invalid_network, parent, false);
                viewHolder = new NetworkErrorViewHolder(errorView);
                break;
            }
            // Covers TYPE_EMPTY and any unknown type, which both get the empty placeholder layout.
            default: {
                final View emptyView = LayoutInflater.from(context)
                        .inflate(R.layout.item_kds_lock_key_empty, parent, false);
                viewHolder = new EmptyKeyViewHolder(emptyView);
            }
        }

        return viewHolder;
    }

    /**
     * Finds the key row's child views once at creation so that binding does not search the view
     * tree again.
     */
    final class KeyViewHolder extends RecyclerView.ViewHolder {
        ImageView menuButton;

        TextView titleView;

        TextView newBadge;

        AvatarImageView ownerAvatar;

        TextView ownerNameView;

        TextView scheduleView;

        KeyViewHolder(@NonNull View itemView) {
            super(itemView);
            menuButton = itemView.findViewById(R.id.img_lock_key_menu);
            titleView = itemView.findViewById(R.id.txt_lock_key_title);
            newBadge = itemView.findViewById(R.id.txt_lock_key_new);
            ownerAvatar = itemView.findViewById(R.id.img_lock_key_owner_avator);
            ownerNameView = itemView.findViewById(R.id.txt_lock_key_owner_name);
            scheduleView = itemView.findViewById(R.id.txt_lock_key_schedule);
        }
    }

    /**
     * Holds the placeholder row's two tip texts and the create button, whose visibility depends on
     * keyType.
     */
    final class EmptyKeyViewHolder extends RecyclerView.ViewHolder {
        TextView tipsView;

        TextView createTipView;

        Button createButton;

        EmptyKeyViewHolder(@NonNull View itemView) {
            super(itemView);
            tipsView = itemView.findViewById(R.id.txt_key_empty_tips);
            createTipView = itemView.findViewById(R.id.txt_key_empty_create_tip);
            createButton = itemView.findViewById(R.id.btn_key_empty_create);
        }
    }

    /**
     * Only the retry control needs a reference; the rest of the error layout is static.
     */
    final class NetworkErrorViewHolder extends RecyclerView.ViewHolder {
        ImageView retryButton;

        NetworkErrorViewHolder(@NonNull View itemView) {
            super(itemView);
            retryButton = itemView.findViewById(R.id.btn_invalid_network);
        }
    }
}
