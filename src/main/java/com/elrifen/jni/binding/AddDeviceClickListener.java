/*
 * Click handler for add-device cards: it reads the Integer position stored in the card's tag,
 * looks up that ClassBinding in the adapter, and starts its targetClass activity from the
 * adapter's activity.
 */
package com.elrifen.jni.binding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

// 添加项点击事件
public final class AddDeviceClickListener implements View.OnClickListener {
    public final AddDeviceAdapter adapter;

    public AddDeviceClickListener(AddDeviceAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        // 用getTag获取数据
        int position = (Integer) view.getTag();
        ClassBinding binding = adapter.items.get(position);
        Activity activity = adapter.activity;
        Intent intent = new Intent(activity, binding.targetClass);
        intent.putExtra("Arguments", (Bundle) null);
        activity.startActivity(intent);
    }
}
