package com.elrifen.jni.devicelist;

import android.content.Intent;
import android.view.View;
import com.elrifen.home.ui.add.AddDeviceActivity;

/**
 * Opens the add-device screen from the empty list row.
 */
public final class AddDeviceClickListener implements View.OnClickListener {
    public final DeviceListAdapter adapter;

    public AddDeviceClickListener(DeviceListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.activity.startActivity(new Intent(adapter.activity, AddDeviceActivity.class));
    }
}
