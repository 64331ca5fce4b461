/*
 * RecyclerView adapter that lists the subdevices of a gateway by alias and ID. When the list is
 * empty, it shows a single placeholder row with an add button. That button opens
 * SubdeviceAssignActivity for a result with code 10018. Each device row's menu icon stores the
 * row's position on the activity's edit and delete handlers and then opens the activity's menu
 * dialog. Both paths cast the listener to SubdeviceSimpleListActivity.
 */
package com.elrifen.home.ui.gateway;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.model.DeviceBean;

import java.util.List;

public final class SubdeviceSimpleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface SubdeviceSimpleListener {

    }

    public final class SubdeviceViewHolder extends RecyclerView.ViewHolder {

        public final TextView nameView;
        public final TextView idView;
        public final ImageView menuView;

        public SubdeviceViewHolder(View view) {
            super(view);

            nameView = view.findViewById(R.id.txt_dev_name);
            idView = view.findViewById(R.id.txt_dev_id);
            TextView statusView = view.findViewById(R.id.txt_dev_status);
            menuView = view.findViewById(R.id.img_dev_menu);
        }
    }

    public final class EmptySubdeviceViewHolder extends RecyclerView.ViewHolder {

        public final Button addButton;

        public EmptySubdeviceViewHolder(View view) {
            super(view);

            addButton = view.findViewById(R.id.btn_add_device);
        }
    }

    public final Context context;
    public final SubdeviceSimpleListener listener;

    /**
     * The caller's list is kept by reference, so changes the caller makes show up on the next
     * count and bind.
     */
    public final List<DeviceBean> devices;

    public SubdeviceSimpleAdapter(Context context, SubdeviceSimpleListener listener,
                                              List<DeviceBean> devices) {
        this.context = context;
        this.listener = listener;

        this.devices = devices;
    }

    @Override
    public int getItemCount() {
        // An empty list still gives one row, the placeholder. Example: 0 devices give 1 row, and 3
        // devices give 3 rows.
        return devices.size() == 0 ? 1 : devices.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, never on the position: 1 means
        // placeholder and 2 means device. Type 0 is never returned.
        return devices.size() == 0 ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Every type other than 2 inflates the placeholder layout.
        if (viewType == 2) {
            View deviceView = LayoutInflater.from(context).inflate(R.layout.item_subdevice_simple, parent, false);
            viewHolder = new SubdeviceViewHolder(deviceView);

        } else {
            View deviceEmptyView = LayoutInflater.from(context).inflate(R.layout.item_subdevice_empty, parent, false);
            viewHolder = new EmptySubdeviceViewHolder(deviceEmptyView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                break;
            case 1: {
                EmptySubdeviceViewHolder itemHolder = (EmptySubdeviceViewHolder) holder;
                itemHolder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            SubdeviceSimpleListActivity activity = (SubdeviceSimpleListActivity) listener;
                            Intent intent = new Intent(activity, SubdeviceAssignActivity.class);
                            // The gateway ID comes from the activity, so the assign screen works
                            // on the gateway this list belongs to.
                            intent.putExtra("GatewayID", activity.gateway.getDeviceID());
                            activity.startActivityForResult(intent, 10018);
                        }
                    }
                });

                break;
                
            }
            case 2: {
                SubdeviceViewHolder itemHolder = (SubdeviceViewHolder) holder;

                DeviceBean device = devices.get(position);
                itemHolder.nameView.setText(device.getAlias());
                itemHolder.idView.setText(device.getDeviceID());

                // The position is stored on the view because one click listener per bind reads it
                // back at click time. Example: tapping the menu on row 2 sets both handler
                // positions to 2.
                itemHolder.menuView.setTag(position);
                itemHolder.menuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            int position = (int) v.getTag();
                            SubdeviceSimpleListActivity activity = (SubdeviceSimpleListActivity) listener;
                            // both menu actions act on the clicked row
                            activity.editHandler.position = position;
                            activity.deleteHandler.position = position;
                            activity.menuDialog.show();
                        }
                    }
                });

                break;
            }
        }
    }
}
