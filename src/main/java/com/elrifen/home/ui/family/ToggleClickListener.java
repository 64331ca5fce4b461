/*
 * Flips the activated state of a device's edit icon and reports the new state to the adapter's
 * action listener as mode 3 when activated or 2 when not, using the adapter position stored in the
 * icon's tag.
 */
package com.elrifen.home.ui.family;

import android.view.View;

public final class ToggleClickListener implements View.OnClickListener {

    public final DeviceListAdapter adapter;

    public ToggleClickListener(DeviceListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        v.setActivated(!v.isActivated());
        int position = (Integer)v.getTag();
        DeviceListAdapter.DeviceActionListener listener1 = adapter.listener;
        if (listener1 != null) {
            listener1.setDeviceMode(position, v.isActivated() ? 3 : 2);
        }
    }
}
