/*
 * Plays the click animation, then passes the key position from the view tag, and the device
 * position and auth byte from the SectionItem that bindAuthRow set, to openKeySchedule; a null
 * listener at either step drops the tap.
 */
package com.elrifen.home.ui.family;

import android.view.View;

import com.elrifen.jni.helpers.ApiHolder;

public final class SectionActionClickListener  implements View.OnClickListener {
    public final MemberKeyAdapter section;

    public SectionActionClickListener(MemberKeyAdapter section) {
        this.section = section;
    }

    @Override
    public void onClick(View v) {
        v.startAnimation(ApiHolder.clickAnimation());
        MemberKeyAdapter.MemberKeyListener listener1 = section.listener;
        if (listener1 != null) {
            int keyPosition = (Integer) v.getTag();
            // Throws ClassCastException if the key adapter's listener is not a SectionItem.
            DeviceListAdapter.SectionItem sectionItem = (DeviceListAdapter.SectionItem) listener1;
            DeviceListAdapter.DeviceActionListener listener2 = sectionItem.outer.listener;
            if (listener2 != null) {
                listener2.openKeySchedule(sectionItem.devicePosition, keyPosition, sectionItem.authType);
            }
        }
    }
}
