/*
 * Single-row RecyclerView adapter that shows which gateway, if any, a subdevice belongs to. Every
 * time the view type is asked for, it refreshes the assigned master's name from
 * DeviceManagerFacade, and that name picks one of three rows: add a gateway, bind to a gateway, or
 * bound. The bound row's click handlers look up the master again when clicked, then open its
 * settings or ask the gateway to drop the subdevice. All click paths cast the listener to
 * SubdeviceOwnershipActivity.
 */
package com.elrifen.home.ui.gateway;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.model.DeviceBean;
import com.elrifen.home.model.Gateway;
import com.elrifen.home.widget.ShortLabelView;
import com.elrifen.home.widget.TallLabelView;
import com.elrifen.jni.data.DeviceManagerFacade;

/**
 * Inner view holders reach the adapter's listener field, so they can only be created through an
 * adapter instance.
 */
public final class SubdeviceOwnershipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OwnershipListener {

    }

    public final class AddDeviceViewHolder extends RecyclerView.ViewHolder {

        public final Button addButton;

        public AddDeviceViewHolder(View view) {
            super(view);

            addButton = view.findViewById(R.id.btn_add_device);
        }

    }

    public final class BindDeviceViewHolder extends RecyclerView.ViewHolder {

        public final Button bindButton;

        public BindDeviceViewHolder(View view) {
            super(view);

            bindButton = view.findViewById(R.id.btn_bind_device);
        }
    }

    public final class BoundViewHolder extends RecyclerView.ViewHolder {

        public final ImageView icon;
        public final TallLabelView tallLabel;
        public final ShortLabelView unbindLabel;

        public BoundViewHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.img_device_bound);
            tallLabel = view.findViewById(R.id.view_device_bound);
            // The master is looked up at click time, not at bind time, so the settings screen
            // opens for whichever gateway is assigned when the user taps.
            tallLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        SubdeviceOwnershipActivity activity = (SubdeviceOwnershipActivity) listener;
                        DeviceBean assignedMaster = DeviceManagerFacade.getInstance().getDeviceList()
                                .getAssignedMaster(activity.device.getDeviceID());
                        if (assignedMaster != null) {
                            Intent intent = new Intent(activity, GatewaySettingsActivity.class);
                            intent.putExtra("GatewayID", assignedMaster.getDeviceID());
                            activity.startActivity(intent);
                        }
                    }
                }
            });

            unbindLabel = view.findViewById(R.id.view_device_unbind);
            unbindLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        SubdeviceOwnershipActivity activity = (SubdeviceOwnershipActivity) listener;
                        DeviceBean assignedMaster = DeviceManagerFacade.getInstance().getDeviceList()
                                .getAssignedMaster(activity.device.getDeviceID());
                        if (assignedMaster != null) {
                            Gateway gateway = DeviceManagerFacade.getInstance().getGateway(assignedMaster.getDeviceID());
                            if (gateway != null) {
                                // The loading indicator is shown before delSlave runs. The
                                // activity is passed as the second argument of delSlave.
                                activity.loading.show();
                                gateway.delSlave(activity.device, activity);
                            }
                        }
                    }
                }
            });
        }

    }

    public final Context context;
    /**
     * May be null. Every click handler checks for null and then does nothing.
     */
    public final OwnershipListener listener;

    public final DeviceBean device;
    public final boolean lightTheme;

    public final DeviceManagerFacade dataManager;

    /**
     * In the light theme this holds the master's ID; otherwise it holds the master's alias, or ""
     * when there is no master. An empty value means the device is unassigned.
     */
    public String masterName;

    public SubdeviceOwnershipAdapter(Context context, OwnershipListener listener,
                                                DeviceBean device, boolean lightTheme) {
        this.context = context;
        this.listener = listener;

        this.device = device;
        this.lightTheme = lightTheme;

        this.dataManager = DeviceManagerFacade.getInstance();

        refreshMasterName();
    }

    @Override
    public int getItemCount() {
        // The adapter always shows exactly one row, whatever the state. Only its view type
        // changes.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Refreshing here keeps the row's type in step with the current assignment each time
        // RecyclerView asks.
        refreshMasterName();

        // Example: in the light theme with no master, the type is 0; with a master, it is 2.
        // Otherwise, with no gateways at all the type is 0; with gateways but no master it is 1;
        // with a master it is 2.
        if (lightTheme) {
            if (TextUtils.isEmpty(masterName)) {
                return 0;
            }

        } else {
            if (dataManager.getGateways().size() == 0) {
                return 0;
            }

            if (TextUtils.isEmpty(masterName)) {
                return 1;
            }
        }

        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case 2:
                View deviceBoundView = LayoutInflater.from(context).inflate(R.layout.item_subdevice_owner_bound, parent, false);
                viewHolder = new BoundViewHolder(deviceBoundView);
                break;
            case 1:
                View deviceUnbindView = LayoutInflater.from(context).inflate(R.layout.item_subdevice_owner_unbound, parent, false);
                viewHolder = new BindDeviceViewHolder(deviceUnbindView);
                break;
            // Any unknown view type falls back to the add row.
            case 0:
            default:
                View deviceEmptyView = LayoutInflater.from(context).inflate(R.layout.item_subdevice_owner_empty, parent, false);
                viewHolder = new AddDeviceViewHolder(deviceEmptyView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Calling getItemViewType here refreshes masterName again, so the title bound below is the
        // freshest value.
        switch (getItemViewType(position)) {
            case 0: {
                AddDeviceViewHolder itemHolder = (AddDeviceViewHolder) holder;
                itemHolder.addButton.setOnClickListener(new AddGatewayClickListener(this));
                // In the light theme the add, bind and unbind controls are hidden with GONE, which
                // leaves the row read-only.
                itemHolder.addButton.setVisibility(!lightTheme ? View.VISIBLE : View.GONE);

                break;
            }
            case 1: {
                BindDeviceViewHolder itemHolder = (BindDeviceViewHolder) holder;
                itemHolder.bindButton.setOnClickListener(new GatewayListClickListener(this));
                itemHolder.bindButton.setVisibility(!lightTheme ? View.VISIBLE : View.GONE);

                break;
            }
            case 2: {
                BoundViewHolder itemHolder = (BoundViewHolder) holder;
                String deviceID = device.getDeviceID();
                // The icon is looked up with the subdevice's own ID. When getGateway returns null,
                // the icon from the layout stays.
                Gateway gateway = dataManager.getGateway(deviceID);
                if (gateway != null) {
                    itemHolder.icon.setImageResource(gateway.getGatewayModel().getIconBoundResID());
                }

                itemHolder.tallLabel.setTitle(masterName);
                // The arrow icon is picked to match the theme, with a white variant for the light
                // theme.
                int tailIconID = lightTheme ? R.drawable.icon_next_white : R.drawable.icon_next;
                itemHolder.tallLabel.setTail(tailIconID);
                itemHolder.unbindLabel.setVisibility(!lightTheme ? View.VISIBLE : View.GONE);

                break;
            }
        }
    }

    /**
     * Refresh it before reading masterName, as getItemViewType does. The constructor also calls
     * it, so the field is set before the first bind.
     */
    public void refreshMasterName() {
        if (lightTheme) {
            masterName = dataManager.getDeviceList().getAssignedMasterID(device.getDeviceID());

        } else {
            DeviceBean master = dataManager.getDeviceList().getAssignedMaster(device.getDeviceID());
            masterName = master != null ? master.getAlias() : "";
        }
    }
}
