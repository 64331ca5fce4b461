/*
 * Shows BLE scan results in a RecyclerView using three row types. While mList is null it shows one
 * scanning row. When mList is non-null but empty it shows one empty row, and otherwise one card
 * per device. Each card's layout depends on whether the device's request has finished and on its
 * status. The card stores its position as a tag, and onClick reports that position to the
 * OnItemClickListener. mList starts null and is set from outside the adapter.
 */
package com.elrifen.home.ui.add.lock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.model.BleDevice;
import com.elrifen.home.util.LogUtil;

import java.util.List;

public class BleDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {
    /**
     * Null means scanning and empty means nothing was found; getItemCount and getItemViewType both
     * derive the row kind from this.
     */
    List<BleDevice> mList;
    private Context context;
    private OnItemClickListener listener;

    BleDeviceAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        mList = null;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Returns 1 for both a null and an empty list, so the single placeholder row shows; for
        // example, three devices give three rows.
        return mList != null && mList.size() > 0 ? mList.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the list's state, not on the position, so all rows share it: 0
        // scanning, 1 empty, 2 device.
        if (mList == null) {
            return 0; // scanning
        }
        return mList.size() > 0 ? 2 : 1; // scan finished
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Placeholder rows carry no data; only type 2 rows are filled from mList.
        if (getItemViewType(position) != 0 && getItemViewType(position) != 1) {
            DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;
            BleDevice device = mList.get(position);

            // The tag is set again on every bind because holders are recycled; onClick reads it
            // back.
            deviceHolder.cardView.setTag(position);
            deviceHolder.cardView.setOnClickListener(this);

            // Every branch sets the visibility of modelText, messageText, tailImage and tailText,
            // because a recycled holder keeps whatever the previous device left.
            if (device.isRequestFin()) {
                switch (device.getStatus()) {
                    case BINDING:
                    // Both binding statuses show the device ID and model when details exist,
                    // otherwise the scanned name and an unknown model, with a warning badge.
                    case BINDING_BY_OTHERS:
                        String name = device.getName();
                        String model = LogUtil.getString(R.string.binding_lock_scanning_unknown);

                        if (device.getDevice() != null) {
                            name = device.getDevice().getDeviceID();
                            model = device.showModelName();
                        }

                        deviceHolder.nameText.setText(name);
                        deviceHolder.modelText.setText(model);
                        deviceHolder.modelText.setVisibility(View.VISIBLE);
                        deviceHolder.messageText.setVisibility(View.GONE);
                        deviceHolder.tailImage.setVisibility(View.GONE);
                        deviceHolder.tailText.setText(R.string.binding_lock_scanning_binded);
                        deviceHolder.tailText.setTextColor(LogUtil.getColor(R.color.afColorWarning));
                        deviceHolder.tailText
                                .setBackgroundResource(R.drawable.rounded_rectangle_warning);
                        deviceHolder.tailText.setVisibility(View.VISIBLE);
                        break;
                    case IDEL:
                        // An idle device with details gets the pairable tip and the next arrow;
                        // without details the case falls through to the failure layout.
                        if (device.getDevice() != null) {
                            deviceHolder.nameText.setText(device.getDevice().getDeviceID());
                            deviceHolder.modelText.setText(device.showModelName());
                            deviceHolder.modelText.setVisibility(View.VISIBLE);
                            deviceHolder.messageText.setText(R.string.binding_lock_scanning_pairable_tips);
                            deviceHolder.messageText.setVisibility(View.VISIBLE);
                            deviceHolder.tailImage.setImageResource(R.drawable.icon_next);
                            deviceHolder.tailImage.setVisibility(View.VISIBLE);
                            deviceHolder.tailText.setVisibility(View.GONE);
                            break;
                        }
                    // Any other status, and an idle device without details, shows as a failed
                    // fetch with an accent badge.
                    default:
                        deviceHolder.nameText.setText(device.getName());
                        deviceHolder.modelText.setText(LogUtil.getString(R.string.binding_lock_scanning_unknown));
                        deviceHolder.modelText.setVisibility(View.VISIBLE);
                        deviceHolder.messageText.setText(R.string.binding_lock_scanning_fetch_failed_tips);
                        deviceHolder.messageText.setVisibility(View.VISIBLE);
                        deviceHolder.tailImage.setVisibility(View.GONE);
                        deviceHolder.tailText.setText(R.string.binding_lock_scanning_fetch_failed);
                        deviceHolder.tailText.setTextColor(LogUtil.getColor(R.color.afColorAccent));
                        deviceHolder.tailText
                                .setBackgroundResource(R.drawable.rounded_rectangle_accent);
                        deviceHolder.tailText.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                // A device whose request has not finished shows only its scanned name, a fetch tip
                // and a refresh icon.
                deviceHolder.nameText.setText(device.getName());
                deviceHolder.modelText.setVisibility(View.GONE);
                deviceHolder.messageText.setText(R.string.binding_lock_scanning_fetch_tips);
                deviceHolder.messageText.setVisibility(View.VISIBLE);
                deviceHolder.tailImage.setImageResource(R.drawable.icon_refresh_dark);
                deviceHolder.tailImage.setVisibility(View.VISIBLE);
                deviceHolder.tailText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // The tag is the Integer set at bind time, so the listener gets the position as of the
            // last bind.
            listener.onItemClick((Integer) view.getTag());
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View deviceView;
        // Maps view types to layouts: 1 is empty, 2 is a device card, and anything else, including
        // 0, is the scanning row.
        switch (viewType) {
            case 1: // empty
                deviceView = LayoutInflater.from(context)
                        .inflate(R.layout.item_ble_empty, parent, false);
                viewHolder = new EmptyViewHolder(deviceView);
                break;
            case 2: // device
                deviceView = LayoutInflater.from(context)
                        .inflate(R.layout.item_ble_device, parent, false);
                viewHolder = new DeviceViewHolder(deviceView);
                break;
            default: // scanning
                deviceView = LayoutInflater.from(context)
                        .inflate(R.layout.item_ble_scanning, parent, false);
                viewHolder = new ScanningViewHolder(deviceView);
                break;
        }
        return viewHolder;
    }

    final class ScanningViewHolder extends RecyclerView.ViewHolder {
        ScanningViewHolder(View itemView) {
            super(itemView);
        }
    }

    final class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the card's child views once per holder, so binding only sets text, images and
     * visibility.
     */
    final class DeviceViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView nameText;
        TextView modelText;
        TextView messageText;
        ImageView tailImage;
        TextView tailText;

        DeviceViewHolder(View itemView) {
            super(itemView);
            this.cardView = (CardView) itemView.findViewById(R.id.view_device_card);
            this.nameText = (TextView) itemView.findViewById(R.id.txt_label_name);
            this.modelText = (TextView) itemView.findViewById(R.id.txt_label_model);
            this.messageText = (TextView) itemView.findViewById(R.id.txt_label_message);
            this.tailImage = (ImageView) itemView.findViewById(R.id.img_label_tail);
            this.tailText = (TextView) itemView.findViewById(R.id.txt_label_tail);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
