/*
 * Shows BLE scan results as a list with three row kinds: a scanning placeholder while the list is
 * null, an empty placeholder when it has no entries, and one card per device otherwise. Each
 * device card is tagged with its position and sends clicks to this adapter. The adapter looks the
 * device up in the listening BindingScanFragment's devices, then either opens the confirm step for
 * a pairable device or shows the device's message in a snackbar. A click can change the host's
 * lock id and the device manager's door locks.
 */
package com.elrifen.jni.binding3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.model.BleDevice;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.KdsLockBean;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SnackbarUtils;

import java.util.ArrayList;
import java.util.List;

public final class BleDeviceAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    public final Context context;
    /**
     * A null list shows the scanning row and an empty list shows the empty row. Any other list
     * shows one card per element.
     */
    public List<BleDevice> devices;
    public final DeviceClickListener listener;

    /**
     * Keeps the given list itself, so later changes to it appear on the next bind.
     */
    public BleDeviceAdapter(androidx.fragment.app.FragmentActivity context, ArrayList<BleDevice> devices, DeviceClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.devices = devices;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0, 1 and 2 come from getItemViewType. Any other value falls through default into
        // case 0 and gets the scanning row.
        switch (viewType) {
            default:
            case 0:
                return new ScanningViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_ble_scanning, parent, false));

            case 1:
                return new EmptyViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_ble_empty, parent, false));

            case 2:
                return new DeviceViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_ble_device, parent, false));
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholder rows have no device data to show.
        if (getItemViewType(position) == 0 || getItemViewType(position) == 1) {
            //do nothing
            return;
        }

        BleDeviceAdapter.DeviceViewHolder deviceViewHolder = (BleDeviceAdapter.DeviceViewHolder) holder;
        @SuppressLint("RecyclerView")
        BleDevice current = devices.get(position);

        // onClick reads this position tag back to find the tapped device.
        deviceViewHolder.cardView.setTag(position);
        deviceViewHolder.cardView.setOnClickListener(this);

        Drawable modelDrawable = current.showModel();
        deviceViewHolder.labelIcon.setImageDrawable(modelDrawable);
        // Every branch sets the visibility of the model, message, tail icon and tail text views,
        // because a recycled holder keeps whatever its previous row set.
        switch (current.getStatus()) {
            case IDEL:
                // An IDEL entry without device info has no ID or model to show, so it breaks out
                // to the fetch-failed layout below.
                if (current.getDevice() == null) {
                    break;
                }

                deviceViewHolder.nameText.setText(current.getDevice().getDeviceID());
                deviceViewHolder.modelText.setText(current.printModel());
                deviceViewHolder.modelText.setVisibility(View.VISIBLE);

                deviceViewHolder.messageText.setText(R.string.binding_lock_scanning_pairable_tips);
                deviceViewHolder.messageText.setVisibility(View.VISIBLE);

                deviceViewHolder.tailIcon.setImageResource(R.drawable.icon_next);
                deviceViewHolder.tailIcon.setVisibility(View.VISIBLE);

                deviceViewHolder.tailText.setVisibility(View.GONE);

                return;

            case BOUND_BY_MYSELF:
            case BOUND_BY_OTHERS:
                // Bound entries without device info fall back to the device's name and the
                // unknown-model text.
                deviceViewHolder.nameText.setText(current.getDevice() == null ? current.getName() : current.getDevice().getDeviceID());
                deviceViewHolder.modelText.setText(current.getDevice() == null ? AppUtils.getString(R.string.binding_lock_scanning_unknown) : current.printModel());
                deviceViewHolder.modelText.setVisibility(View.VISIBLE);

                deviceViewHolder.messageText.setVisibility(View.GONE);

                deviceViewHolder.tailIcon.setVisibility(View.GONE);

                deviceViewHolder.tailText.setText(R.string.binding_lock_scanning_binded);
                deviceViewHolder.tailText.setTextColor(AppUtils.getColor(R.color.afColorWarning));
                deviceViewHolder.tailText.setBackgroundResource(R.drawable.rounded_rectangle_warning);
                deviceViewHolder.tailText.setVisibility(View.VISIBLE);

                return;

            default:
                break;
        }

        // Unknown status, or a pairable device without device info
        deviceViewHolder.nameText.setText(current.getName());
        deviceViewHolder.modelText.setText(AppUtils.getString(R.string.binding_lock_scanning_unknown));
        deviceViewHolder.modelText.setVisibility(View.VISIBLE);

        deviceViewHolder.messageText.setText(R.string.binding_lock_scanning_fetch_failed_tips);
        deviceViewHolder.messageText.setVisibility(View.VISIBLE);

        deviceViewHolder.tailIcon.setVisibility(View.GONE);

        deviceViewHolder.tailText.setText(R.string.binding_lock_scanning_fetch_failed);
        deviceViewHolder.tailText.setTextColor(AppUtils.getColor(R.color.afColorAccent));
        deviceViewHolder.tailText.setBackgroundResource(R.drawable.rounded_rectangle_accent);
        deviceViewHolder.tailText.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: null gives 0, an empty list gives 1, and a list of 3 gives 2 at each of its 3
        // positions.
        if (devices == null) {
            return 0;

        } else if (devices.size() > 0) {
            return 2;

        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        // Always at least 1, so the single placeholder row has a slot when the list is null or
        // empty.
        return devices != null && devices.size() > 0 ?
                devices.size() : 1;
    }

    @SuppressWarnings("SynchronizeOnNonFinalField")
    @Override
    public void onClick(View view) {
        // The listener is cast to BindingScanFragment, so any other DeviceClickListener
        // implementation fails here.
        if (listener != null) {
            // Only device cards get this click listener in onBindViewHolder, so the tag here is
            // the Integer set there.
            int position = (Integer) view.getTag();
            BindingScanFragment fragment = (BindingScanFragment) listener;
            // Lookups go to the fragment's devices under its lock, not this adapter's list; the
            // tagged position must index both alike.
            synchronized (fragment.devices) {
                BleDevice device = fragment.devices.get(position);
                // Only a pairable device with device info moves on to the confirm step; anything
                // else just shows its message.
                if (device.isPairable() && device.getDevice() != null) {
                    KdsLockBean bean;
                    String did;
                    // Reuse the lock already chosen for this MAC, otherwise register a new one
                    if (!TextUtils.isEmpty(fragment.ui.getLockId())
                            && (bean = fragment.deviceManager.getLock(fragment.ui.getLockId())) != null
                            && TextUtils.equals(bean.getMac(), device.getMac())) {
                        // Example: tapping the same pairable device twice keeps the first tap's
                        // lock id. That lock's bean has the same MAC, so the second tap reuses its
                        // did instead of adding a second entry.
                        did = bean.getDid();
                    } else {
                        // Any mismatch (no lock id yet, no bean for it, or a different MAC)
                        // creates a fresh lock from the scanned device.
                        KdsLockBean newBean = new KdsLock(device);
                        // The new lock becomes the host's current did so later screens find it via
                        // getLock.
                        fragment.ui.setLockId(newBean.getDid());
                        ((List) fragment.deviceManager.getDoorLocks()).add(newBean);
                        did = newBean.getDid();
                    }
                    fragment.showConfirm(did, true, null, null, false);
                } else {
                    SnackbarUtils.showMessage(fragment.getView(), device.getMsg(), 0);
                }
            }
        }
    }

    /**
     * Declares no methods; the adapter only uses the instance as the fragment that owns the
     * devices.
     */
    @SuppressWarnings("unused")
    public interface DeviceClickListener {
    }

    /**
     * Holds the views of one device card, each looked up once in the constructor.
     */
    public static final class DeviceViewHolder
            extends RecyclerView.ViewHolder {

        /**
         * Click target for the whole row; it carries the position tag.
         */
        public final CardView cardView;
        public final ImageView labelIcon;
        public final TextView nameText;
        public final TextView modelText;
        public final TextView messageText;
        public final ImageView tailIcon;
        public final TextView tailText;

        public DeviceViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.view_device_card);
            labelIcon = view.findViewById(R.id.img_label_icon);
            nameText = view.findViewById(R.id.txt_label_name);
            modelText = view.findViewById(R.id.txt_label_model);
            messageText = view.findViewById(R.id.txt_label_message);
            tailIcon = view.findViewById(R.id.img_label_tail);
            tailText = view.findViewById(R.id.txt_label_tail);
        }
    }

    /**
     * Placeholder row for type 0; it binds nothing.
     */
    public static final class ScanningViewHolder
            extends RecyclerView.ViewHolder {

        protected ScanningViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Placeholder row for type 1; it binds nothing.
     */
    public static final class EmptyViewHolder
            extends RecyclerView.ViewHolder {

        protected EmptyViewHolder(View view) {
            super(view);
        }
    }
}
