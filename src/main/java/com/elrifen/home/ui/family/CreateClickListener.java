/*
 * Forwards a tap in a member key list to onCreateClick of the DeviceListAdapter's action listener,
 * reaching it through the SectionItem that bindAuthRow set on the key adapter; a null listener at
 * either step drops the tap.
 */
package com.elrifen.home.ui.family;

import android.view.View;

public final class CreateClickListener implements View.OnClickListener {
    public final MemberKeyAdapter section;

    public CreateClickListener(MemberKeyAdapter section) {
        this.section = section;
    }

    @Override
    public void onClick(View view) {
        MemberKeyAdapter.MemberKeyListener listener1 = section.listener;
        if (listener1 != null) {
            int keyPosition = (Integer) view.getTag();
            // The cast holds only while the key adapter's listener is a SectionItem, as
            // bindAuthRow sets it; any other listener type throws ClassCastException.
            DeviceListAdapter.DeviceActionListener listener2 = ((DeviceListAdapter.SectionItem)listener1).outer.listener;
            if (listener2 != null) {
                listener2.onCreateClick();
            }
        }
    }
}
