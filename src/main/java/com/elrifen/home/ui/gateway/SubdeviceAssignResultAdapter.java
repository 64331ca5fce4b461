/*
 * Renders the outcome of a sub-device assignment as up to two sections in one RecyclerView: a
 * success header with its devices, then a failure header with its devices. A section with no
 * devices takes no rows at all, header included. getItemViewType maps a flat position to one of
 * four row kinds from the section sizes, and onCreateViewHolder inflates the matching holder.
 * onBindViewHolder fills in name and ID for device rows only, since headers set their icon and
 * title when they are created.
 */
package com.elrifen.home.ui.gateway;

import android.content.Context;
import android.support.annotation.NonNull;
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
public class SubdeviceAssignResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DeviceBean> successList;
    private List<DeviceBean> failList;

    private Context context;

    public SubdeviceAssignResultAdapter(Context context, List<DeviceBean> successList, List<DeviceBean> failList) {
        this.context = context;
        this.successList = successList;
        this.failList = failList;
    }

    /**
     * Size of the success section in rows: the devices plus one header row, or zero when the list
     * is empty so that no lone header is shown.
     */
    private int successSectionSize() {
        if (this.successList.size() == 0) return 0;
        return this.successList.size() + 1;
    }

    private int failSectionSize() {
        if (this.failList.size() == 0) return 0;
        return this.failList.size() + 1;
    }

    @Override
    public int getItemCount() {
        return this.successSectionSize() + this.failSectionSize();
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 2 successes and 3 failures: the success section has 3 rows, the failure
        // section 4, total 7; position 0 is type 1, positions 1–2 type 2, position 3 type 3,
        // positions 4–6 type 4. With no successes the failure header moves to position 0. Any
        // position past the total falls through to type 0.
        if (this.successSectionSize() > 0) {
            if (position == 0) return 1; // 成功Header
            if (position < this.successSectionSize()) return 2; // 成功Item
        }
        if (this.failSectionSize() > 0) {
            if (position == this.successSectionSize()) return 3; // 失败Header
            if (position < this.successSectionSize() + this.failSectionSize()) return 4; // 失败Item
        }
        return 0; // 错误
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position, so the casts below depend on getItemViewType
        // and onCreateViewHolder agreeing on the same numbering.
        int type = this.getItemViewType(position);
        switch (type) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                final SuccessItemViewHolder vHolder2 = (SuccessItemViewHolder) holder;
                // The header occupies position 0, so position 1 maps to successList index 0.
                DeviceBean dev2 = this.successList.get(position - 1);
                vHolder2.nameView.setText(dev2.getAlias());
                vHolder2.idView.setText(dev2.getDeviceID());
                break;
            case 3:
                break;
            case 4:
                final FailItemViewHolder vHolder3 = (FailItemViewHolder) holder;
                // Skips the whole success section and the failure header; in the 2-success,
                // 3-failure example position 5 gives failList index 5 - 3 - 1 = 1.
                DeviceBean dev3 = this.failList.get(position - this.successSectionSize() - 1);
                vHolder3.nameView.setText(dev3.getAlias());
                vHolder3.idView.setText(dev3.getDeviceID());
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            // Both header kinds share one layout and both device kinds share another; the holder
            // subclasses differ only in the icon and title they set.
            case 1:
                // 成功Header
                View view0 = LayoutInflater.from(this.context)
                        .inflate(R.layout.item_subdevice_assign_result_header, parent, false);
                holder = new SuccessHeaderViewHolder(view0);
                break;
            case 2:
                // 成功Item
                View view1 = LayoutInflater.from(this.context)
                        .inflate(R.layout.item_subdevice_assign_result_item, parent, false);
                holder = new SuccessItemViewHolder(view1);
                break;
            case 3:
                // 失败Header
                View view2 = LayoutInflater.from(this.context)
                        .inflate(R.layout.item_subdevice_assign_result_header, parent, false);
                holder = new FailHeaderViewHolder(view2);
                break;
            case 4:
                // 失败Item
                View view3 = LayoutInflater.from(this.context)
                        .inflate(R.layout.item_subdevice_assign_result_item, parent, false);
                holder = new FailItemViewHolder(view3);
                break;
            // Type 0, which getItemViewType returns for a position outside both sections, gets an
            // empty placeholder row.
            default:
                // 啥都不是
                View viewx = LayoutInflater.from(this.context)
                        .inflate(R.layout.item_empty, parent, false);
                holder = new EmptyViewHolder(viewx);
                break;
        }
        return holder;
    }

    /**
     * Shared lookup of the header's dot icon and title; subclasses set both in their constructors,
     * so header rows need no binding per position.
     */
    abstract class ResultHeaderViewHolder extends RecyclerView.ViewHolder {

        ImageView dotImage;
        TextView titleView;

        ResultHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            dotImage = itemView.findViewById(R.id.img_header_dot);
            titleView = itemView.findViewById(R.id.txt_header_title);
        }
    }

    /**
     * Shared device-row lookup; subclasses set resultImage once to the success or failure icon,
     * and onBindViewHolder only changes the name and ID texts.
     */
    abstract class ResultItemViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView idView;
        TextView statusView;

        ImageView resultImage;

        ResultItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txt_dev_name);
            idView = itemView.findViewById(R.id.txt_dev_id);
            statusView = itemView.findViewById(R.id.txt_dev_status);

            resultImage = itemView.findViewById(R.id.img_dev_result);
        }
    }

    final class SuccessHeaderViewHolder extends ResultHeaderViewHolder {
        SuccessHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            dotImage.setImageResource(R.drawable.primary_dot);
            titleView.setText(R.string.subdevice_assign_success);
        }
    }

    final class SuccessItemViewHolder extends ResultItemViewHolder {
        SuccessItemViewHolder(@NonNull View itemView) {
            super(itemView);
            resultImage.setImageResource(R.drawable.pair_l2g_ok);
        }
    }

    final class FailHeaderViewHolder extends ResultHeaderViewHolder {
        FailHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            dotImage.setImageResource(R.drawable.accent_dot);
            titleView.setText(R.string.subdevice_assign_fail);
        }
    }

    final class FailItemViewHolder extends ResultItemViewHolder {
        FailItemViewHolder(@NonNull View itemView) {
            super(itemView);
            resultImage.setImageResource(R.drawable.pair_l2g_failure);
        }
    }

    final class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
