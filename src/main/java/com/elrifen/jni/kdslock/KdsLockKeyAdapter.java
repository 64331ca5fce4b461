/*
 * Recycler adapter that lists one lock's keys of a single type, or a single placeholder row when
 * there are none. A null key list shows a retry row that asks the cloud again for the key
 * ownership of the host's lock. An empty list shows a create prompt. Otherwise each row shows the
 * key name, a new tag, the owner taken from the ownership data, and the schedule in the lock's
 * time zone. Row clicks call back into the host, which every handler casts to LockKeysActivity, to
 * sync keys, add a key, or build and show the per-key action menu.
 */
package com.elrifen.jni.kdslock;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.model.DeviceType;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.KdsLockKey;
import com.elrifen.home.model.KeyOwnership;
import com.elrifen.home.model.Owner;
import com.elrifen.home.widget.AvatarImageView;
import com.elrifen.jni.cloudapi.ApiClient;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class KdsLockKeyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public KdsLockKeyAdapter(Context context, KdsLock lock, byte keyType, ArrayList<KdsLockKey> keys, boolean showCreate, KeyOwnership ownership, KeyListHost host) {
        this.context = context;
        this.lock = lock;
        this.keyType = keyType;
        this.keys = keys;
        this.showCreate = showCreate;
        this.ownership = ownership;
        this.host = host;
    }

    /**
     * Null and empty lists both give one row, so the retry or empty placeholder still appears. For
     * example, 3 keys give 3 rows and no keys give 1.
     */
    @Override
    public int getItemCount() {
        if (keys == null || keys.size() == 0)
            return 1;
        else
            return keys.size();
    }

    /**
     * The type follows the state of the list, not the position, so all rows are of one kind: null
     * gives INVALID_NETWORK (2), empty gives EMPTY (0), and anything else gives DEFAULT (1).
     */
    @Override
    public int getItemViewType(int position) {
        if (keys == null)
            return VIEW_TYPE_INVALID_NETWORK;
        else if (keys.size() == 0)
            return VIEW_TYPE_EMPTY;
        else
            return VIEW_TYPE_DEFAULT;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_INVALID_NETWORK: {
                InvalidNetworkHolder infoHolder = (InvalidNetworkHolder)holder;
                // A new listener is set on each bind. It shows the host's loading indicator and
                // posts the lock's did to the key-person endpoint, and KeyOwnershipHandler takes
                // the reply.
                infoHolder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (host != null) {
                            // Fetch the key ownership from the cloud again
                            LockKeysActivity activity = (LockKeysActivity)host;
                            activity.loading.show();
                            activity.printLongChunked("# We will fetch KeyOwnership ...");
                            ApiClient apiClient = ApiHolder.apiClient;
                            String lockId = activity.lockId;
                            KeyOwnershipHandler callback = new KeyOwnershipHandler(activity);
                            JSONObject params = new JSONObject();
                            try {
                                params.put("did", lockId);
                            } catch (JSONException e) {}
                            apiClient.request("/v1/dev/keyperson", params, callback);
                        }
                    }
                });
                break;
            }
            case VIEW_TYPE_EMPTY: {
                EmptyKeyHolder emptyKeyHolder = (EmptyKeyHolder)holder;
                emptyKeyHolder.tipsText.setText(AppUtils.getString(R.string.lock_key_empty_tips_tmpl, KdsLockKey.printType(keyType)));
                String createTip = AppUtils.getString(R.string.lock_key_create_confirm_tips_tmpl, KdsLockKey.printType(keyType));
                emptyKeyHolder.createTipText.setText(createTip);
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LockKeysActivity activity = (LockKeysActivity)host;
                        // When a full sync is needed, chooseIndexCallback is stored as the pending
                        // callback before checkKeys starts the sync. Otherwise the key is added at
                        // a free index right away.
                        if (activity.needsFullSync()) {
                            activity.printLongChunked("# Never sync before, try to sync from lock first ...");
                            activity.pendingIndexCallback = activity.chooseIndexCallback;
                            activity.checkKeys();
                        }
                        else
                            activity.addKeyAtFreeIndex();
                    }
                };
                emptyKeyHolder.createButton.setOnClickListener(clickListener);
                // The prompt text is always filled in, but the create button appears only when
                // showCreate is true.
                emptyKeyHolder.createButton.setVisibility(showCreate ? View.VISIBLE : View.GONE);
                break;
            }
            case VIEW_TYPE_DEFAULT: {
                final KdsLockKey key = keys.get(position);
                KeyHolder keyHolder = (KeyHolder)holder;
                // The position is read back from the tag at click time, so the listener uses the
                // index from the latest bind of this reused holder.
                keyHolder.menuButton.setTag(position);
                View.OnClickListener menuOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int index = (Integer)view.getTag();
                        LockKeysActivity activity = (LockKeysActivity)host;
                        // The index is applied to activity.keys, not to this adapter's list, so
                        // both lists must hold the keys in the same order.
                        KdsLockKey selectedKey = activity.keys.get(index);
                        // Build the menu entries for the selected key
                        activity.menuItems.clear();
                        if (activity.lock.getType() != DeviceType.WIFI_LOCK) {
                            activity.editScheduleItem.tag = index;
                            activity.menuItems.add(activity.editScheduleItem);
                        }
                        Owner owner = activity.keyOwnership.getOwner(selectedKey);
                        if (owner != null && !TextUtils.isEmpty(owner.getPid())) {
                            activity.changeOwnerItem.tag = index;
                            activity.menuItems.add(activity.changeOwnerItem);
                            activity.unassignItem.tag = index;
                            activity.menuItems.add(activity.unassignItem);
                        }
                        else {
                            activity.assignItem.tag = index;
                            activity.menuItems.add(activity.assignItem);
                        }
                        if (activity.lock.getType() != DeviceType.WIFI_LOCK) {
                            activity.deleteItem.tag = index;
                            activity.menuItems.add(activity.deleteItem);
                        }
                        activity.actionMenu.show();
                    }
                };
                keyHolder.menuButton.setOnClickListener(menuOnClickListener);
                String name = key.printName();
                keyHolder.titleText.setText(name);
                keyHolder.newTag.setVisibility(key.isNew() ? View.VISIBLE : View.GONE);
                // An owner counts only when it has a non-empty pid; otherwise the row shows the
                // bind-key image and the no-owner text.
                Owner owner = ownership.getOwner(key);
                TextView ownerNameText = keyHolder.ownerName;
                AvatarImageView ownerAvatar = keyHolder.ownerAvatar;
                if (owner == null || TextUtils.isEmpty(owner.getPid())) {
                    ownerAvatar.setImageResource(R.drawable.device_key_bind_combined);
                    ownerNameText.setText(R.string.lock_key_choice_no_owner);
                }
                else {
                    // name is reused here for the owner's name, which feeds both the avatar's
                    // short text and the owner label.
                    name = owner.getName();
                    ownerAvatar.setImageResource(R.color.afColorTransparent);
                    ownerAvatar.setTextShort(name);
                    ownerNameText.setText(name);
                }
                TextView scheduleText = keyHolder.scheduleText;
                scheduleText.setVisibility(View.VISIBLE);
                // scheduleText is made visible on every bind, and the schedule is formatted in the
                // lock's time zone.
                scheduleText.setText(key.showSchedule(lock.getExt().getTimeZone()));
                break;
            }
        }
    }

    /**
     * Any unknown view type falls back to the empty-key layout and holder.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder old;
        View view;
        switch (viewType) {
            case VIEW_TYPE_INVALID_NETWORK:
                view = LayoutInflater.from(context).inflate(R.layout.item_invalid_network, viewGroup, false);
                old = new InvalidNetworkHolder(view);
                break;
            case VIEW_TYPE_EMPTY:
                view = LayoutInflater.from(context).inflate(R.layout.item_kds_lock_key_empty, viewGroup, false);
                old = new EmptyKeyHolder(view);
                break;
            case VIEW_TYPE_DEFAULT:
                view = LayoutInflater.from(context).inflate(R.layout.item_kds_lock_key, viewGroup, false);
                old = new KeyHolder(view);
                break;
            default: {
                view = LayoutInflater.from(context).inflate(R.layout.item_kds_lock_key_empty, viewGroup, false);
                old = new EmptyKeyHolder(view);
                break;
            }
        }
        return old;
    }

    /**
     * Not final, so it can be replaced; getItemCount and getItemViewType read it on every call.
     */
    public List<KdsLockKey> keys;
    public interface KeyListHost {
    }

    public final Context context;
    public final KdsLock lock;
    public final boolean showCreate;
    public final byte keyType;
    public final KeyOwnership ownership;
    public final KeyListHost host;
    /**
     * getItemViewType returns these values; onCreateViewHolder inflates one layout per value, and
     * onBindViewHolder casts the holder to match.
     */
    private static final int VIEW_TYPE_DEFAULT = 1, VIEW_TYPE_EMPTY = 0, VIEW_TYPE_INVALID_NETWORK = 2;

    public final class EmptyKeyHolder extends RecyclerView.ViewHolder {
        public EmptyKeyHolder(@NonNull View itemView) {
            super(itemView);
            tipsText = itemView.findViewById(R.id.txt_key_empty_tips);
            createTipText = itemView.findViewById(R.id.txt_key_empty_create_tip);
            createButton = itemView.findViewById(R.id.btn_key_empty_create);
        }
        public final TextView tipsText, createTipText;
        public final Button createButton;
    }

    public final class InvalidNetworkHolder extends RecyclerView.ViewHolder {
        public InvalidNetworkHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.btn_invalid_network);
        }

        public final ImageView icon;
    }

    public final class KeyHolder extends RecyclerView.ViewHolder {
        public KeyHolder(@NonNull View itemView) {
            super(itemView);
            menuButton = itemView.findViewById(R.id.img_lock_key_menu);
            titleText = itemView.findViewById(R.id.txt_lock_key_title);
            newTag = itemView.findViewById(R.id.txt_lock_key_new);
            ownerAvatar = itemView.findViewById(R.id.img_lock_key_owner_avator);
            ownerName = itemView.findViewById(R.id.txt_lock_key_owner_name);
            scheduleText = itemView.findViewById(R.id.txt_lock_key_schedule);
        }

        public final ImageView menuButton;
        public final TextView titleText, newTag;
        public final AvatarImageView ownerAvatar;
        public final TextView ownerName;
        public final TextView scheduleText;
    }
}
