/*
 * Binds each MemberDevice of a MemberDeviceSet to a card showing the device name, an edit toggle
 * and three key sections: PIN keys, fingerprints and shared keys. The device's own mode sets the
 * card elevation and the toggle, while each section's visibility and its assign or create entry
 * follow the mode field of that section's adapter. Each card hosts nested RecyclerViews that reuse
 * the device's own key adapters, and every bind replaces their listener with one that carries the
 * card position. Clicks from the card and from the nested lists all end in the
 * DeviceActionListener given to the constructor, tagged with the device position.
 */
package com.elrifen.home.ui.family;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.util.AnimationUtils;

public class MemberDeviceAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Mode values used for both device modes and key adapter modes; the edit toggle also reports
     * them back, as SHOW or EDIT.
     */
    final static int VIEW = 1;

    final static int EDIT = 2;

    final static int SHOW = 3;

    private Context context;

    private MemberDeviceSet devices;

    DeviceActionListener listener;

    /**
     * The set and listener are stored as given; the set is read on every size query and bind, so
     * changes to it appear after a notify.
     */
    MemberDeviceAdapter(Context context, MemberDeviceSet devices, DeviceActionListener listener) {
        super();

        this.context = context;
        this.devices = devices;

        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * Only DeviceViewHolder is ever created, so the cast holds. Positions are stored as view tags
     * that the click handlers read at click time.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        MemberDevice device = devices.get(position);

        DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;

        deviceHolder.titleView.setText(device.getName());

        // SHOW raises the card and shows the toggle activated; VIEW hides the toggle; any other
        // mode, EDIT included, shows it inactive.
        if (device.getMode() == SHOW) {
            deviceHolder.deviceCard.setCardElevation(context.getResources().getDimension(R.dimen.afCardElevationHighlight));
            deviceHolder.editView.setActivated(true);
            deviceHolder.editView.setVisibility(View.VISIBLE);
        } else if (device.getMode() == VIEW) {
            deviceHolder.deviceCard.setCardElevation(context.getResources().getDimension(R.dimen.afCardElevation));
            deviceHolder.editView.setVisibility(View.GONE);
        } else {
            deviceHolder.deviceCard.setCardElevation(context.getResources().getDimension(R.dimen.afCardElevation));
            deviceHolder.editView.setActivated(false);
            deviceHolder.editView.setVisibility(View.VISIBLE);
        }

        deviceHolder.editView.setTag(position);
        deviceHolder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle flips its own state first, then reports the mode that state stands
                // for. Example: a card bound in EDIT has an inactive toggle; one click activates
                // it and calls onEditToggled(position, SHOW). The device mode itself is not
                // changed here, and the next bind reads it again.
                view.setActivated(!view.isActivated());
                listener.onEditToggled((Integer) view.getTag(), view.isActivated()? SHOW: EDIT);
            }
        });

        {
            // In EDIT the PIN section shows only if the device has PIN keys, with the assign entry
            // hidden; in SHOW and VIEW the section and its entry show even with no keys. A mode
            // outside the three leaves show false and hides the section.
            boolean show = false;

            switch (device.getPinKeyAdapter().mode) {
                case EDIT:
                    show = device.getPinKeys().size() > 0;
                    deviceHolder.pinKeyAssignView.setVisibility(View.GONE);
                    break;

                case SHOW:
                    deviceHolder.pinKeyAssignView.setVisibility(View.VISIBLE);
                    show = true;
                    break;

                case VIEW:
                    deviceHolder.pinKeyAssignView.setVisibility(View.VISIBLE);
                    show = true;
                    break;
            }

            if (show) {
                deviceHolder.pinKeyHeader.setVisibility(View.VISIBLE);
                deviceHolder.pinKeysList.setVisibility(View.VISIBLE);

                deviceHolder.pinKeyAssignView.setTag(position);
                deviceHolder.pinKeyAssignView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.startAnimation(AnimationUtils.clickAnimation());
                        listener.onPinKeyAssign((Integer) view.getTag());
                    }
                });

                // The device's own adapter is attached, and its listener is replaced with one that
                // remembers this position, so key events report the position from the last bind.
                deviceHolder.pinKeyAdapter = device.getPinKeyAdapter();
                deviceHolder.pinKeyAdapter.listener = new MemberDeviceAdapter.PinKeyListener(position);
                deviceHolder.pinKeysList.setAdapter(deviceHolder.pinKeyAdapter);
                deviceHolder.pinKeyAdapter.notifyDataSetChanged();
            } else {
                deviceHolder.pinKeyHeader.setVisibility(View.GONE);
                deviceHolder.pinKeysList.setVisibility(View.GONE);
            }
        }

        {
            // Works like the PIN section, but fingerprint support is also required: without it the
            // section stays hidden in every mode. Example: a supporting device with no
            // fingerprints is hidden in EDIT, but shown with its assign entry in VIEW or SHOW.
            boolean show = false;

            switch (device.getFingerprintAdapter().mode) {
                case EDIT:
                    show = device.isSupportFingerprint() && device.getFingerprints().size() > 0;
                    deviceHolder.fingerprintAssignView.setVisibility(View.GONE);
                    break;

                case VIEW:
                    if (device.isSupportFingerprint()) {
                        deviceHolder.fingerprintAssignView.setVisibility(View.VISIBLE);
                        show = true;
                    }
                    break;

                case SHOW:
                    // In SHOW the assign entry is hidden on a device without fingerprint
                    // support, as the section is.
                    deviceHolder.fingerprintAssignView.setVisibility(View.GONE);
                    if (device.isSupportFingerprint()) {
                        deviceHolder.fingerprintAssignView.setVisibility(View.VISIBLE);
                        show = true;
                    }
                    break;
            }

            if (show) {
                deviceHolder.fingerprintHeader.setVisibility(View.VISIBLE);
                deviceHolder.fingerprintList.setVisibility(View.VISIBLE);

                deviceHolder.fingerprintAssignView.setTag(position);
                deviceHolder.fingerprintAssignView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.startAnimation(AnimationUtils.clickAnimation());
                        listener.onFingerprintAssign((Integer) view.getTag());
                    }
                });

                deviceHolder.fingerprintAdapter = device.getFingerprintAdapter();
                deviceHolder.fingerprintAdapter.listener = new MemberDeviceAdapter.FingerprintKeyListener(position);
                deviceHolder.fingerprintList.setAdapter(deviceHolder.fingerprintAdapter);
                deviceHolder.fingerprintAdapter.notifyDataSetChanged();
            } else {
                deviceHolder.fingerprintHeader.setVisibility(View.GONE);
                deviceHolder.fingerprintList.setVisibility(View.GONE);
            }
        }

        {
            // The shared key list is hidden when empty; otherwise the device's shared key adapter
            // is attached with a position listener, as in the other sections, and the header is
            // hidden.
            if (device.getSharedKeys().size() <= 0) {
                deviceHolder.sharedKeysList.setVisibility(View.GONE);
            } else {
                deviceHolder.sharedKeysList.setVisibility(View.VISIBLE);

                deviceHolder.sharedKeyAdapter = device.getSharedKeyAdapter();
                deviceHolder.sharedKeyAdapter.listener = new MemberDeviceAdapter.SharedKeyListener(position);
                deviceHolder.sharedKeysList.setAdapter(deviceHolder.sharedKeyAdapter);
                deviceHolder.sharedKeyAdapter.notifyDataSetChanged();
                deviceHolder.sharedKeyHeader.setVisibility(View.GONE);
            }

            // Together with the block above, the header and its create entry end up visible only
            // in SHOW when there are no shared keys; in the other cases the header is hidden.
            switch (device.getSharedKeyAdapter().mode) {
                case VIEW:
                    deviceHolder.sharedKeyHeader.setVisibility(View.GONE);
                    break;

                case EDIT:
                    if (device.getSharedKeys().size() == 0) {
                        deviceHolder.sharedKeyHeader.setVisibility(View.GONE);
                    }
                    break;

                case SHOW:
                    // The create entry is offered only while the device has no shared key yet.
                    if (device.getSharedKeys().size() == 0) {
                        deviceHolder.sharedKeyHeader.setVisibility(View.VISIBLE);
                        deviceHolder.sharedKeyCreateView.setTag(position);
                        deviceHolder.sharedKeyCreateView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                view.startAnimation(AnimationUtils.clickAnimation());
                                listener.onSharedKeyCreate((Integer) view.getTag());
                            }
                        });
                    }
                    break;
            }
        }
    }

    /**
     * There is a single view type: each item inflates item_member_device without attaching it,
     * leaving that to the RecyclerView.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View itemView = inflater.inflate(R.layout.item_member_device, parent, false);

        DeviceViewHolder deviceHolder = new DeviceViewHolder(itemView);

        return deviceHolder;
    }

    /**
     * Holds one card's views; each nested list gets its layout manager and animator once per
     * holder, and the adapter fields record which device adapter was last attached during bind.
     */
    final class DeviceViewHolder extends RecyclerView.ViewHolder {
        CardView deviceCard;

        TextView titleView;

        ImageView editView;

        ConstraintLayout pinKeyHeader;

        ImageView pinKeyAssignView;

        RecyclerView pinKeysList;

        KeyListAdapter pinKeyAdapter;

        ConstraintLayout fingerprintHeader;

        ImageView fingerprintAssignView;

        RecyclerView fingerprintList;

        KeyListAdapter fingerprintAdapter;

        ConstraintLayout sharedKeyHeader;

        ImageView sharedKeyCreateView;

        RecyclerView sharedKeysList;

        SharedKeyAdapter sharedKeyAdapter;

        DeviceViewHolder(@NonNull View itemView) {
            super(itemView);

            deviceCard = itemView.findViewById(R.id.view_member_device_card);

            titleView = itemView.findViewById(R.id.txt_member_device_title);
            editView = itemView.findViewById(R.id.img_member_device_edit);

            pinKeyHeader = itemView.findViewById(R.id.lyt_member_device_pin_key_header);
            pinKeyAssignView = itemView.findViewById(R.id.img_member_pin_key_assign);
            pinKeysList = itemView.findViewById(R.id.view_member_device_pin_keys);
            pinKeysList.setItemAnimator(new DefaultItemAnimator());
            // As a non-static inner class, the holder uses the outer adapter's context for the
            // nested layout managers.
            pinKeysList.setLayoutManager(new LinearLayoutManager(context));

            fingerprintHeader = itemView.findViewById(R.id.lyt_member_device_fingerprints_header);
            fingerprintAssignView = itemView.findViewById(R.id.img_member_fingerprints_assign);
            fingerprintList = itemView.findViewById(R.id.view_member_device_fingerprints);
            fingerprintList.setItemAnimator(new DefaultItemAnimator());
            fingerprintList.setLayoutManager(new LinearLayoutManager(context));

            sharedKeyHeader = itemView.findViewById(R.id.lyt_member_device_shared_key_header);
            sharedKeyCreateView = itemView.findViewById(R.id.img_member_shared_key_create);
            sharedKeysList = itemView.findViewById(R.id.view_member_device_shared_keys);
            sharedKeysList.setItemAnimator(new DefaultItemAnimator());
            sharedKeysList.setLayoutManager(new LinearLayoutManager(context));
        }
    }

    /**
     * Forwards one PIN key list's item events to the device listener, adding the device position
     * it was bound with; onCancel is ignored. Added keys go to onKeyAdded, the same callback the
     * fingerprint bridge uses, so only removals tell the two key types apart.
     */
    final class PinKeyListener implements KeyListAdapter.KeyItemListener {

        private int position;

        PinKeyListener(int deviceIdx) {
            this.position = deviceIdx;
        }

        @Override
        public void onAdded(int idx) {
            listener.onKeyAdded(position, idx);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onRemoved(int idx) {
            listener.onPinKeyRemoved(position, idx);
        }
    }

    /**
     * Does the same for one fingerprint list: additions go to onKeyAdded and removals to
     * onFingerprintRemoved, both with the bound device position.
     */
    final class FingerprintKeyListener implements KeyListAdapter.KeyItemListener {

        private int position;

        FingerprintKeyListener(int deviceIdx) {
            this.position = deviceIdx;
        }

        @Override
        public void onAdded(int idx) {
            listener.onKeyAdded(position, idx);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onRemoved(int idx) {
            listener.onFingerprintRemoved(position, idx);
        }
    }

    /**
     * Forwards shared key add, change and remove events one to one, each with the bound device
     * position.
     */
    final class SharedKeyListener implements SharedKeyAdapter.SharedKeyItemListener {

        private int position;

        SharedKeyListener(int deviceIdx) {
            this.position = deviceIdx;
        }

        @Override
        public void onSharedKeyAdded(int idx) {
            listener.onSharedKeyAdded(position, idx);
        }

        @Override
        public void onSharedKeyChanged(int idx) {
            listener.onSharedKeyChanged(position, idx);
        }

        @Override
        public void onSharedKeyRemoved(int idx) {
            listener.onSharedKeyRemoved(position, idx);
        }
    }

    /**
     * Callbacks the host implements; deviceIdx is the adapter position taken at bind time, and
     * keyIdx is a position within that section's key list.
     */
    public interface DeviceActionListener {
        void onEditToggled(int deviceIdx, int mode);

        void onKeyAdded(int deviceIdx, int keyIdx);
        void onPinKeyAssign(int deviceIdx);
        void onPinKeyRemoved(int deviceIdx, int keyIdx);
        void onFingerprintAssign(int deviceIdx);
        void onFingerprintRemoved(int deviceIdx, int keyIdx);
        void onSharedKeyCreate(int deviceIdx);
        void onSharedKeyAdded(int deviceIdx, int keyIdx);
        void onSharedKeyChanged(int deviceIdx, int keyIdx);
        void onSharedKeyRemoved(int deviceIdx, int keyIdx);
    }
}
