package com.elrifen.jni.inbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.model.EventMessage;
import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.data.DeviceManagerFacade;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of {@link RecyclerView.Adapter} for devices
 *
 */
public final class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * DEVICE_EMPTY is the single empty-hint row shown when there are no groups.
     */
    private static final int DEVICE_EMPTY = 0;
    private static final int DEVICE_DATA = 1;
    public final Context context;
    /**
     * Keyed by lock did in insertion order, so the adapter position is the index in iteration
     * order. Replaced wholesale by InboxDataCallback.
     */
    public LinkedHashMap<String, List<EventMessage>> groups;

    /**
     * Default constructor
     * @param context Activity hosting the list
     * @param groups  Device groups
     */
    public DeviceListAdapter(FragmentActivity context, LinkedHashMap<String, List<EventMessage>> groups) {
        this.context = context;
        this.groups = groups;
    }

    /**
     * Overridden method of {@link RecyclerView} adapter returning the item count
     * @return The whole device count in the list
     */
    @Override
    public final int getItemCount() {
        // An empty map still gives one row, the empty hint.
        return groups.size() == 0 ? 1 : groups.size();
    }

    /**
     * Overridden method of {@link RecyclerView} adapter based on the position to
     * determine different item view type
     * @param position Position number to determine view type
     * @return Data typed if groups exist, empty typed otherwise
     */
    @Override
    public final int getItemViewType(int position) {
        // The type depends only on whether groups is empty, so every row has the same type.
        return groups.size() == 0 ? DEVICE_EMPTY : DEVICE_DATA;
    }

    /**
     * Overridden method of {@link RecyclerView} adapter binding view holder wrt item view
     * @param holder ViewHolder as a place holder
     * @param position Position number to bind data
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder cast below is safe only because onCreateViewHolder picks the holder by this
        // same type.
        switch (getItemViewType(position)) {
            case DEVICE_EMPTY:
                break;
            default:
                // Obtain device from data manager
                DeviceViewHolder viewHolder = (DeviceViewHolder) holder;
                String did = null;
                List<EventMessage> messages = null;
                // LinkedHashMap has no index access, so the entry at this position is found by
                // walking entries in order.
                Iterator<Map.Entry<String, List<EventMessage>>> iterator = groups.entrySet().iterator();
                for (int i = 0; iterator.hasNext(); i ++) {
                    Map.Entry<String, List<EventMessage>> entry = iterator.next();
                    if (i == position) {
                        did = entry.getKey();
                        messages = entry.getValue();
                        break;
                    }
                }
                // If position is past the last entry, did stays null and the lookup is left to
                // decide.
                KdsLock lock = DeviceManagerFacade.getInstance().getLock(did);
                if (lock == null) {
                    // A lock removed since the groups were built leaves the recycled row showing
                    // its old contents.
                    return;
                }
                // Bind icon
                viewHolder.icon.setImageDrawable(lock.showIcon());
                // Bind name
                String name;
                // Without extra info, use the alias
                if (lock.getExt() == null) {
                    name = lock.getAlias();
                } else {
                    // Otherwise, use the shared key alias if shared
                    name = lock.isShared() ? lock.getExt().getSharedKey().getAlias() : lock.getExt().getName();
                }
                viewHolder.name.setText(name);
                // Bind time
                String time = messages.get(0).showEventTime();
                viewHolder.time.setText(time);
                // Bind card
                View.OnClickListener listener = new LockClickListener(this);
                viewHolder.card.setOnClickListener(listener);
                // The click listener reads this tag to find the lock, so it must be the did used
                // as the map key.
                viewHolder.card.setTag(lock.getDid());
                break;
        }
    }

    /**
     * Overridden method of {@link RecyclerView} adapter generates new view holder
     * wrt view type
     * @param parent Base view which holds recycler view
     * @param viewType View type determine which layout for item
     * @return A view holder contains correspond item
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case DEVICE_DATA:
                view = LayoutInflater.from(context).inflate(R.layout.item_inbox_device_event, parent, false);
                return new DeviceViewHolder(view);
            default:
                view = LayoutInflater.from(context).inflate(R.layout.item_inbox_empty, parent, false);
                return new DeviceEmptyViewHolder(view);
        }
    }

    /**
     * Implementation of {@link RecyclerView.ViewHolder} containing empty hint
     *
     */
    public static final class DeviceEmptyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Default constructor
         * @param view Base view
         */
        protected DeviceEmptyViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Implementation of {@link RecyclerView.ViewHolder} containing device
     *
     */
    public static final class DeviceViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;
        public final TextView time;
        public final CardView card;

        /**
         * Default constructor
         * @param view Base view
         */
        public DeviceViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.img_device_icon);
            this.name = view.findViewById(R.id.txt_device_name);
            this.time = view.findViewById(R.id.txt_device_event_time);
            this.card = view.findViewById(R.id.view_inbox_message_card);
        }
    }
}
