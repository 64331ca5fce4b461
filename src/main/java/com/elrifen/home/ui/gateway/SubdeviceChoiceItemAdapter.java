/*
 * Lists sub-devices as selectable cards. The assignable devices come first and carry a check mark;
 * the already-assigned ones follow with an assigned label and a cover over the card. Both lists
 * are kept by reference, so chosen flags the caller changes show up after it refreshes the
 * adapter. Card taps report the row position to the OnItemChosenListener, which decides what is
 * chosen.
 */
package com.elrifen.home.ui.gateway;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.model.DeviceBean;

import java.util.List;

/*
 * RecyclerView适配器
 */
public class SubdeviceChoiceItemAdapter extends RecyclerView.Adapter {

    private List<DeviceBean> devices;
    private List<DeviceBean> assignedDevices;

    private Context context;

    OnItemChosenListener listener;

    public SubdeviceChoiceItemAdapter(Context context, OnItemChosenListener listener, List<DeviceBean> devices, List<DeviceBean> assignedDevices) {
        this.context = context;
        this.listener = listener;
        this.devices = devices;
        this.assignedDevices = assignedDevices;
    }

    @Override
    public int getItemCount() {
        // One row per device across both lists; for example, 2 assignable and 3 assigned devices
        // give 5 rows.
        return this.devices.size() + this.assignedDevices.size();
    }

    public interface OnItemChosenListener {
        void onItemChosen(int position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ChoiceViewHolder vHolder = (ChoiceViewHolder) holder;
        DeviceBean dev;
        // Rows below devices.size() are assignable devices; the rest index into assignedDevices
        // after subtracting that size, so with 2 assignable devices position 3 shows
        // assignedDevices.get(1).
        if (position < devices.size()) {
            // 待关联的子设备
            dev = devices.get(position);
            vHolder.checkView.setActivated(dev.isChosen());
            vHolder.checkView.setVisibility(View.VISIBLE);
            vHolder.assignedView.setVisibility(View.GONE);
            vHolder.coverLayout.setVisibility(View.GONE);
        } else {
            // 已关联的子设备
            dev = assignedDevices.get(position - devices.size());
            vHolder.checkView.setVisibility(View.GONE);
            vHolder.assignedView.setVisibility(View.VISIBLE);
            vHolder.coverLayout.setVisibility(View.VISIBLE);
        }
        // The tag is rewritten on every bind, so a recycled holder reports its current position
        // rather than the one it was first bound to; taps on assigned rows report their positions
        // too.
        vHolder.cardView.setTag(position);
        vHolder.cardView.setOnClickListener(v -> {
            listener.onItemChosen((Integer) v.getTag());
        });
        vHolder.nameView.setText(dev.getAlias());
        vHolder.idView.setText(dev.getDeviceID());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One row layout serves both kinds of device; onBindViewHolder toggles the check mark, the
        // assigned label and the cover for each row.
        View view = LayoutInflater.from(this.context)
                .inflate(R.layout.item_subdevice_choice, parent, false);
        return new ChoiceViewHolder(view);
    }

    final class ChoiceViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView nameView;
        TextView idView;
        TextView statusView;
        ImageView checkView;

        TextView assignedView;

        ConstraintLayout coverLayout;

        ChoiceViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.view_dev_card);
            nameView = itemView.findViewById(R.id.txt_dev_name);
            idView = itemView.findViewById(R.id.txt_dev_id);
            statusView = itemView.findViewById(R.id.txt_dev_status);
            checkView = itemView.findViewById(R.id.check_dev_choice);

            assignedView = itemView.findViewById(R.id.txt_dev_assigned);

            coverLayout = itemView.findViewById(R.id.lyt_dev_cover);
        }
    }
}
