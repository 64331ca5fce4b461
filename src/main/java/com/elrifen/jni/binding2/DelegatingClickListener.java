/*
 * Runs the confirm-side click actions, with the code chosen at construction selecting a branch and
 * the target cast to match. Code 0 reruns the location permission request for
 * CheckLocationFragment. Codes 1 and 2 call the static unlink and link handlers of the service
 * views; these are the confirm buttons of ActionClickListener's dialogs. Any other code dismisses
 * a PermissionRequestDialog and tells its PermissionChecker that the permission was denied again.
 */
package com.elrifen.jni.binding2;

import android.view.View;

import com.elrifen.home.ui.me.AlexaLinkedView;
import com.elrifen.home.ui.me.ThirdPartyServiceView;
import com.elrifen.jni.dialog.PermissionRequestDialog;
import com.elrifen.jni.util.PermissionChecker;

public class DelegatingClickListener implements View.OnClickListener {
    /**
     * These numbers overlap ActionClickListener's codes but mean something only within this class.
     */
    static final int ACTION_REQUEST_LOCATION_PERMISSION = 0;
    static final int ACTION_ALEXA_UNLINK = 1;
    static final int ACTION_ALEXA_LINK = 2;

    public final int action;
    public final View.OnCreateContextMenuListener target;

    public DelegatingClickListener(View.OnCreateContextMenuListener target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case ACTION_REQUEST_LOCATION_PERMISSION:
                CheckLocationFragment fragment = (CheckLocationFragment) target;
                fragment.connectHelper.checkPermissions(true, fragment.getLocationPermissions());
                break;
            case ACTION_ALEXA_UNLINK:
                AlexaLinkedView linkedView = (AlexaLinkedView) target;
                AlexaLinkedView.onUnlinkClick(linkedView);
                break;
            case ACTION_ALEXA_LINK:
                ThirdPartyServiceView serviceView = (ThirdPartyServiceView) target;
                ThirdPartyServiceView.doAlexaLink(serviceView);
                break;
            default:
                PermissionRequestDialog dialog = (PermissionRequestDialog) target;
                try {
                    dialog.dismiss();
                    PermissionRequestDialog.RequestCallback listener = dialog.callback;
                    if (listener != null) {
                        // The denied permission's name is read from the dialog after dismissal and
                        // passed on. Exceptions from this branch are caught and dropped.
                        String permission = dialog.permission;
                        ((PermissionChecker) listener).onPermissionDeniedAgain(permission);
                    }
                } catch (Exception e) {
                }
                break;
        }
    }
}
