/*
 * RecyclerView adapter that shows one card per ClassBinding item. It inflates item_add_device for
 * each holder and sets the card image from the item's requestCode, used as a drawable resource id.
 * Each bound card gets its list position in its tag and a fresh AddDeviceClickListener. That
 * listener reads the tag back and looks the item up in this adapter's items list.
 */
package com.elrifen.jni.binding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;

import java.util.ArrayList;
import java.util.List;

public final class AddDeviceAdapter extends RecyclerView.Adapter<AddDeviceAdapter.DeviceViewHolder> {
    // 本活动环境
    public final Activity activity;
    // 数据列表
    public final List<ClassBinding> items;

    public AddDeviceAdapter(Activity activity, ArrayList<ClassBinding> items) {
        this.activity = activity;
        this.items = items;
    }

    public final class DeviceViewHolder extends RecyclerView.ViewHolder {
        public final CardView cardView;
        public final ImageView imageView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_add_device_item);
            imageView = itemView.findViewById(R.id.img_add_device_item);
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(DeviceViewHolder holder, int position) {
        // The click listener reads this same items list later, so a tag position stays meaningful
        // only while the list is unchanged since this bind.
        ClassBinding binding = items.get(position);

        // 将位置写入TAG以方便查找响应项时获取
        holder.cardView.setTag(position);

        // 添加项的单击事件
        holder.cardView.setOnClickListener(new AddDeviceClickListener(this));

        holder.imageView.setImageResource(binding.requestCode);
    }

    @Override
    public final DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 卡片的最终布局
        View view = LayoutInflater.from(activity).inflate(R.layout.item_add_device, parent, false);
        return new DeviceViewHolder(view);
    }
}
