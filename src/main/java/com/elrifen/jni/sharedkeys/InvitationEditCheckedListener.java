/*
 * Turns a change of the enable switch into an update request for the shared key, and puts the
 * switch back to the stored state.
 */
package com.elrifen.jni.sharedkeys;

import android.widget.CompoundButton;

import com.elrifen.home.model.SharedKey;
import com.elrifen.home.ui.sharedkey.InvitationEditActivity;

public final class InvitationEditCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final InvitationEditActivity activity;

    public InvitationEditCheckedListener(InvitationEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean checked) {
        // setChecked(!checked) below fires this listener again with the stored value, and this
        // check ends that nested call.
        if (checked == activity.sharedKey.isEnable()) {
            return;
        }
        // the switch goes back to its previous state before the change is requested
        activity.enableSwitch.setChecked(!checked);
        activity.updateSharedKey(SharedKey.convertEnable(checked));
    }
}
