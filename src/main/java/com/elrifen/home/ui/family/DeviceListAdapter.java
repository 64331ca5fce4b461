/*
 * Binds each member device in a MemberDeviceSet to a card that shows its icon, alias, an edit
 * toggle, three auth-key sections and a shared-key list. onBindViewHolder picks the card's look
 * from the device mode, then calls bindAuthRow once per auth type, which gives each section the
 * device's own MemberKeyAdapter with a SectionItem as its listener. The small click listener
 * classes read a device position from a view tag, or reach this adapter through SectionItem.outer,
 * and forward the tap to the single DeviceActionListener; when that is null, taps are dropped.
 */
package com.elrifen.home.ui.family;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.model.DeviceType;
import com.elrifen.jni.helpers.ApiHolder;

/**
 * Raw adapter type: onBindViewHolder casts every holder to DeviceViewHolder, which holds because
 * onCreateViewHolder creates only that type.
 */
public final class DeviceListAdapter extends RecyclerView.Adapter
{
    public final Context context;
    /**
     * Indexed directly by adapter position; its size is the item count, with no header or footer
     * rows.
     */
    public final MemberDeviceSet devices;
    /**
     * May be null; each click path checks it before calling, so with null a tap only animates or
     * flips the toggle.
     */
    public final DeviceActionListener listener;

    public DeviceListAdapter(Context context, MemberDeviceSet devices, DeviceActionListener listener)
    {
        this.context = context;
        this.devices = devices;
        this.listener = listener;
    }

    @Override
    public int getItemCount()
    {
        return this.devices.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new DeviceViewHolder(LayoutInflater.from(context).inflate(R.layout.item_member_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position)
    {
        DeviceViewHolder newHolder = (DeviceViewHolder) holder;
        MemberDevice device = devices.get(position);

        newHolder.icon.setImageDrawable(device.getDevice().showIcon());
        String alias = device.getDevice().getAlias();
        newHolder.titleText.setText(alias);

        // Mode 3 raises the card and shows the edit icon activated, mode 1 hides the icon, and any
        // other mode shows it off; ToggleClickListener reports 3 or 2 when the icon is tapped, so
        // those two match its on and off states.
        if (device.getMode() == 3) {
            newHolder.card.setCardElevation(this.context.getResources().getDimension(R.dimen.afCardElevationHighlight));
            newHolder.editIcon.setActivated(true);
            newHolder.editIcon.setVisibility(View.VISIBLE);
        }
        else if (device.getMode() == 1) {
            newHolder.card.setCardElevation(this.context.getResources().getDimension(R.dimen.afCardElevation));
            newHolder.editIcon.setVisibility(View.GONE);
        }
        else {
            newHolder.card.setCardElevation(this.context.getResources().getDimension(R.dimen.afCardElevation));
            newHolder.editIcon.setActivated(false);
            newHolder.editIcon.setVisibility(View.VISIBLE);
        }
        // The tag carries the adapter position, for example 2 for the third card, so the
        // ToggleClickListener can tell the listener which device changed; a new listener object is
        // made on every bind.
        newHolder.editIcon.setTag(position);
        newHolder.editIcon.setOnClickListener(new ToggleClickListener(this));

        // auth types: 0 = pin key, 4 = fingerprint, 3 = access card
        bindAuthRow(newHolder.pinKeySection, position, device, (byte) 0);
        bindAuthRow(newHolder.fingerprintSection, position, device, (byte) 4);
        bindAuthRow(newHolder.accessCardSection, position, device, (byte) 3);

        // Wi-Fi locks hide the whole shared-key area and also skip the create icon's tag and
        // listener below.
        if (device.getDevice().getType() == DeviceType.WIFI_LOCK) {
            newHolder.sharedKeyHeader.setVisibility(View.GONE);
            newHolder.sharedKeyList.setVisibility(View.GONE);
        }
        else
        {
            // With keys present, the list takes the device's own SharedKeyAdapter and a fresh
            // SharedKeyItem for this position, replacing whatever listener an earlier bind left,
            // and the empty-state header stays hidden.
            if (device.getSharedKeys().size() > 0)
            {
                newHolder.sharedKeyList.setVisibility(View.VISIBLE);
                newHolder.sharedKeyAdapter = device.getSharedKeyAdapter();
                newHolder.sharedKeyAdapter.listener = new SharedKeyItem(position);
                newHolder.sharedKeyList.setAdapter(newHolder.sharedKeyAdapter);
                newHolder.sharedKeyAdapter.notifyDataSetChanged();
                newHolder.sharedKeyHeader.setVisibility(View.GONE);
            }
            else
            {
                // With no keys only the list is hidden; the header is left for the mode switch
                // below to decide.
                newHolder.sharedKeyList.setVisibility(View.GONE);
            }
            // Sharing mode 1 hides the create button and returns early.
            switch (device.getSharedKeyAdapter().mode) {
                // Modes 3 and 2 both show the header only when the device has no shared keys and
                // differ only in the create icon; a mode outside 1 to 3 changes neither view and
                // falls through to the tag and listener set-up.
                case 3:
                {
                    newHolder.sharedKeyHeader.setVisibility(device.getSharedKeys().size() == 0 ? View.VISIBLE : View.GONE);
                    newHolder.sharedKeyCreate.setVisibility(View.GONE);
                    break;
                }
                case 2:
                {
                    newHolder.sharedKeyHeader.setVisibility(device.getSharedKeys().size() == 0 ? View.VISIBLE : View.GONE);
                    newHolder.sharedKeyCreate.setVisibility(View.VISIBLE);
                    break;
                }
                case 1:
                {
                    newHolder.sharedKeyHeader.setVisibility(View.GONE);
                    newHolder.sharedKeyCreate.setVisibility(View.GONE);
                    return;
                }
            }
            // Reached for every mode except 1; a tap on the icon with tag 2 ends up as
            // onInviteClick(2) through AnimatedClickListener.
            newHolder.sharedKeyCreate.setTag(position);
            newHolder.sharedKeyCreate.setOnClickListener(new AnimatedClickListener(this));
        }
    }

    /**
     * Binds one auth section; unknown types hide the header and leave the list untouched, and
     * unsupported features hide the header and clear the list.
     */
    public void bindAuthRow(DeviceSectionHolder holder, final int position, MemberDevice device, final byte authType) {
        MemberKeyAdapter adapter;
        boolean supportkey;
        // On the default path the assign icon's visibility and click listener are also left as an
        // earlier bind set them.
        switch (authType) {
            case 4: {
                supportkey = device.getDevice().isSupportFingerprint();
                adapter = device.getFingerprintAdapter();
                break;
            }
            case 3: {
                supportkey = device.getDevice().isSupportAccessCard();
                adapter = device.getAccessCardAdapter();
                break;
            }
            case 0: {
                supportkey = device.getDevice().isSupportPinKey();
                adapter = device.getPinKeyAdapter();
                break;
            }
            default: {
                holder.header.setVisibility(View.GONE);
                return;
            }
        }

        // Clearing the adapter matters because holders are recycled: without it, an unsupported
        // section could keep showing the key list of a device bound earlier.
        if (!supportkey) {
            holder.header.setVisibility(View.GONE);
            holder.recycler.setAdapter(null);
            return;
        }

        holder.header.setVisibility(View.VISIBLE);
        // Modes 1 and 2 show the assign icon and mode 3 hides it; any other mode leaves the icon
        // as the last bind set it.
        switch (adapter.mode) {
            case 1:
            case 2: {
                holder.assignIcon.setVisibility(View.VISIBLE);
                break;
            }
            case 3:
                holder.assignIcon.setVisibility(View.GONE);
                break;
        }
        // position and authType are captured at bind time, so the fingerprint icon on the second
        // card reports openKeyChoice(1, (byte) 4).
        holder.assignIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(ApiHolder.clickAnimation());
                if (listener != null) {
                    listener.openKeyChoice(position, authType);
                }
            }
        });
        holder.sectionAdapter = adapter;
        // SectionActionClickListener, SectionAuthClickListener and CreateClickListener cast the
        // key adapter's listener to SectionItem to find the device position, auth byte and
        // DeviceActionListener; notifyDataSetChanged then redraws the rows with the new listener
        // in place.
        holder.sectionAdapter.listener = new SectionItem(position, authType);
        holder.recycler.setAdapter(holder.sectionAdapter);
        holder.sectionAdapter.notifyDataSetChanged();
    }

    /**
     * Implemented by the host screen; device positions come from view tags set in
     * onBindViewHolder, and key positions come from tags on key rows.
     */
    public interface DeviceActionListener
    {
        /**
         * Called by an auth section's assign icon with that section's auth byte.
         */
        void openKeyChoice(int devicePosition, byte auth);

        /**
         * Called by AnimatedClickListener from the shared-key create icon.
         */
        void onInviteClick(int devicePosition);

        void editSharedKey(int devicePosition, int keyPosition);

        /**
         * Called by SectionAuthClickListener.
         */
        void showUnassignSnackbar(int devicePosition, int keyPosition, byte auth);

        /**
         * Called by SectionActionClickListener.
         */
        void openKeySchedule(int devicePosition, int keyPosition, byte auth);

        void onSharedKeyClick(int devicePosition, int keyPosition);

        /**
         * Called by ToggleClickListener with 3 when the edit icon becomes activated and 2 when it
         * is cleared.
         */
        void setDeviceMode(int devicePosition, int mode);

        void confirmRemoveSharedKey(int devicePosition, int keyPosition);

        // A tap on a key row itself does nothing by default.
        default void onCreateClick() {
        }
    }

    /**
     * Groups the header, assign icon and key recycler of one auth section with the
     * MemberKeyAdapter that bindAuthRow last attached; DeviceViewHolder fills the view fields
     * right after construction.
     */
    public final class DeviceSectionHolder {

        public ConstraintLayout header;

        public ImageView assignIcon;

        public RecyclerView recycler;

        public MemberKeyAdapter sectionAdapter;
    }

    /**
     * Looks up every view once per inflated card; as an inner class it uses the adapter's context
     * for its layout managers.
     */
    public final class DeviceViewHolder extends RecyclerView.ViewHolder
    {

        public final CardView card;
        public final ImageView icon;

        public final TextView titleText;

        public final ImageView editIcon;

        public final DeviceSectionHolder pinKeySection;

        public final DeviceSectionHolder fingerprintSection;

        public final DeviceSectionHolder accessCardSection;

        public final ConstraintLayout sharedKeyHeader;

        public final ImageView sharedKeyCreate;

        public final RecyclerView sharedKeyList;

        /**
         * Not final and assigned only when the device has shared keys, so after binding a device
         * with none it still holds an earlier device's adapter.
         */
        public SharedKeyAdapter sharedKeyAdapter;

        public DeviceViewHolder(View itemView)
        {
            super(itemView);
            card = itemView.findViewById(R.id.view_member_device_card);
            icon = itemView.findViewById(R.id.img_member_device_icon);
            titleText = itemView.findViewById(R.id.txt_member_device_title);

            editIcon = itemView.findViewById(R.id.img_member_device_edit);

            pinKeySection = new DeviceSectionHolder();
            pinKeySection.header = itemView.findViewById(R.id.lyt_member_device_pin_key_header);
            pinKeySection.assignIcon = itemView.findViewById(R.id.img_member_pin_key_assign);
            pinKeySection.recycler = itemView.findViewById(R.id.view_member_device_pin_keys);
            // Each of the four recyclers gets its own LinearLayoutManager, since a layout manager
            // can be attached to only one RecyclerView at a time.
            pinKeySection.recycler.setItemAnimator(new DefaultItemAnimator());
            pinKeySection.recycler.setLayoutManager(new LinearLayoutManager(context));

            fingerprintSection = new DeviceSectionHolder();
            fingerprintSection.header = itemView.findViewById(R.id.lyt_member_device_fingerprints_header);
            fingerprintSection.assignIcon = itemView.findViewById(R.id.img_member_fingerprints_assign);
            fingerprintSection.recycler = itemView.findViewById(R.id.view_member_device_fingerprints);
            fingerprintSection.recycler.setItemAnimator(new DefaultItemAnimator());
            fingerprintSection.recycler.setLayoutManager(new LinearLayoutManager(context));

            accessCardSection = new DeviceSectionHolder();
            accessCardSection.header = itemView.findViewById(R.id.lyt_member_device_access_card_header);
            accessCardSection.assignIcon = itemView.findViewById(R.id.img_member_access_card_assign);
            accessCardSection.recycler = itemView.findViewById(R.id.view_member_device_access_cards);
            accessCardSection.recycler.setItemAnimator(new DefaultItemAnimator());
            accessCardSection.recycler.setLayoutManager(new LinearLayoutManager(context));

            sharedKeyHeader = itemView.findViewById(R.id.lyt_member_device_shared_key_header);
            sharedKeyCreate =itemView.findViewById(R.id.img_member_shared_key_create);
            sharedKeyList = itemView.findViewById(R.id.view_member_device_shared_keys);
            sharedKeyList.setItemAnimator(new DefaultItemAnimator());
            sharedKeyList.setLayoutManager(new LinearLayoutManager(context));
        }
    }

    /**
     * Listener object for each auth section's MemberKeyAdapter; it adds no callbacks of its own
     * and carries only the device position and auth byte, which the click listeners read after a
     * cast.
     */
    public final class SectionItem implements MemberKeyAdapter.MemberKeyListener
    {
        // Lets the key list click listeners reach this adapter's listener.
        public final DeviceListAdapter outer = DeviceListAdapter.this;

        public final int devicePosition;
        public final byte authType;

        public SectionItem(int devicePosition, byte authType)
        {
            this.devicePosition = devicePosition;
            this.authType = authType;
        }
    }

    /**
     * Given to the device's SharedKeyAdapter when the device has shared keys, carrying the device
     * position.
     */
    public final class SharedKeyItem implements SharedKeyAdapter.SharedKeyListener
    {
        // Lets the shared-key click listeners reach this adapter's listener.
        public final DeviceListAdapter outer = DeviceListAdapter.this;

        public final int position;

        public SharedKeyItem(int position)
        {
            this.position = position;
        }
    }
}
