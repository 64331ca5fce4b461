/*
 * RecyclerView adapter that lists selectable subdevices first and already assigned ones after
 * them, in one run of positions. Selectable rows show a check mark whose state follows the
 * device's chosen flag. Assigned rows hide that mark and show an assigned label and a cover. Taps
 * on any row's card go through ChoiceItemClickListener, which passes the row's position to the
 * OnItemChosenListener.
 */
package com.elrifen.jni.gatewaysettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.model.DeviceBean;

import java.util.List;

public final class SubdeviceChoiceAdapter extends RecyclerView.Adapter {
    /**
     * Receives raw adapter positions, so an index at or above selectableDevices.size() refers to
     * an assigned device.
     */
    public final OnItemChosenListener listener;
    /**
     * This is the list object the caller passed in, so changes to it appear only after the adapter
     * is notified.
     */
    public final List<DeviceBean> selectableDevices;
    public final List<DeviceBean> assignedDevices;
    public final Context context;

    public SubdeviceChoiceAdapter(FragmentActivity context, OnItemChosenListener listener,
                                  List selectableDevices, List assignedDevices) {
        this.context = context;
        this.listener = listener;
        this.selectableDevices = selectableDevices;
        this.assignedDevices = assignedDevices;
    }

    @Override
    public int getItemCount() {
        // For example, 3 selectable and 2 assigned devices give 5 rows: positions 0 to 2 are
        // selectable and positions 3 to 4 are assigned.
        return selectableDevices.size() + assignedDevices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChoiceViewHolder viewHolder = (ChoiceViewHolder) holder;
        DeviceBean device;
        // Positions below the selectable count map straight to the selectable list.
        if (position < selectableDevices.size()) {
            device = selectableDevices.get(position);
            // The check mark state is taken from the chosen flag only at bind time, so a change to
            // the flag needs a rebind to show.
            viewHolder.checkView.setActivated(device.isChosen());
            /*============================================================*
             * Selectable item: show the checkView, hide the assigned     *
             * label and the cover.                                       *
             *============================================================*/
            viewHolder.checkView.setVisibility(View.VISIBLE);
            viewHolder.assignedView.setVisibility(View.GONE);
            viewHolder.coverLayout.setVisibility(View.GONE);
        } else {
            // Subtracting the selectable count maps rows into the assigned list. With 3 selectable
            // and 2 assigned devices, position 4 maps to assigned index 1.
            device = assignedDevices.get(position - selectableDevices.size());

            /*============================================================*
             * Assigned item does not need checkView, so make it GONE     *
             *============================================================*/
            viewHolder.checkView.setVisibility(View.GONE);
            // Recycled holders may come from either kind of row, so both branches set all three
            // visibilities.
            viewHolder.assignedView.setVisibility(View.VISIBLE);
            viewHolder.coverLayout.setVisibility(View.VISIBLE);
        }

        /*===========================================================================*
         * The following binding code can be shared by Selectable && Assigned devices*
         *===========================================================================*/
        viewHolder.card.setTag(position);
        // A new listener is created on every bind, and the position is read from the card tag at
        // click time. Assigned rows are clickable too.
        viewHolder.card.setOnClickListener(new ChoiceItemClickListener(this));
        String name = device.getAlias();
        viewHolder.nameView.setText(name);
        String id = device.getDeviceID();
        viewHolder.idView.setText(id);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, and the kind of row is decided in onBindViewHolder.
        View adapterLayout = LayoutInflater.from(context).inflate(R.layout.item_subdevice_choice, parent, false);
        return new ChoiceViewHolder(adapterLayout);
    }

    /**
     * Implemented by the owner to learn which adapter position was tapped.
     */
    public interface OnItemChosenListener {
        void onItemChosen(int index);
    }

    /**
     * Looks up the row's views once, so that binding does not search the layout again.
     */
    public final class ChoiceViewHolder extends RecyclerView.ViewHolder {
        public final CardView card;
        public final TextView nameView;
        public final TextView idView;
        public final ImageView checkView;
        public final TextView assignedView;
        public final ConstraintLayout coverLayout;

        public ChoiceViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.view_dev_card);
            nameView = itemView.findViewById(R.id.txt_dev_name);
            idView = itemView.findViewById(R.id.txt_dev_id);
            TextView statusView = itemView.findViewById(R.id.txt_dev_status);
            checkView = itemView.findViewById(R.id.check_dev_choice);
            assignedView = itemView.findViewById(R.id.txt_dev_assigned);
            coverLayout = itemView.findViewById(R.id.lyt_dev_cover);
        }
    }
}
