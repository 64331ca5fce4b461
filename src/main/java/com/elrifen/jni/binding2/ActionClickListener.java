/*
 * Runs one of several click actions, chosen by the integer code given at construction, against a
 * target that each branch casts to the concrete screen type it expects. The branches advance the
 * binding flow after the location warning, rerun the location permission request, show a link or
 * unlink confirmation dialog, or open the third-party service screen. Any code that is not listed
 * dismisses a permission dialog and opens the app's page in system settings. The confirm buttons
 * of the link and unlink dialogs are DelegatingClickListener instances, so the two listener
 * classes work as a pair. Each code must be paired with a target of the matching type, or the cast
 * throws ClassCastException.
 */
package com.elrifen.jni.binding2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.elrifen.home.R;
import com.elrifen.home.ui.me.AlexaLinkedView;
import com.elrifen.home.ui.me.ThirdPartyServiceView;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.jni.autounlock.AutoUnlockPermissionFragment;
import com.elrifen.jni.dialog.BottomAlertDialog;
import com.elrifen.jni.dialog.PermissionRequestDialog;
import kotlin.Unit;
import com.elrifen.jni.settings.SettingsFragment;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.PermissionChecker;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Package-visible so that CheckLocationFragment can name it. The other codes are private, so
     * outside this class they can only be passed as literal numbers.
     */
    static final int ACTION_CONFIRM_LOCATION = 0;
    private static final int ACTION_OPEN_THIRD_PARTY_SERVICE = 3;
    private static final int ACTION_ALEXA_UNLINK_CONFIRM = 2;
    private static final int ACTION_ALEXA_LINK_CONFIRM = 4;
    private static final int ACTION_REQUEST_PERMISSION = 1;

    public final int action;
    /**
     * Typed as View.OnCreateContextMenuListener because fragments, activities and dialogs all
     * implement it. This lets one field hold any of the targets until a branch downcasts it.
     */
    public final View.OnCreateContextMenuListener target;

    public ActionClickListener(View.OnCreateContextMenuListener target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case ACTION_CONFIRM_LOCATION:
                CheckLocationFragment checkLocationFragment = (CheckLocationFragment) target;
                checkLocationFragment.ui.nextStep();
                break;
            case ACTION_REQUEST_PERMISSION:
                AutoUnlockPermissionFragment permissionFragment = (AutoUnlockPermissionFragment) target;
                // Asks the fragment's permission helper to request the fragment's location
                // permission list again.
                permissionFragment.permissionHelper.checkPermissions(true, permissionFragment.getLocationPermissions());
                break;
            case ACTION_ALEXA_UNLINK_CONFIRM:
                AlexaLinkedView linkedView = (AlexaLinkedView) target;
                // The dialog's confirm button carries the unlink action of
                // DelegatingClickListener. The trailing null leaves the other button without a
                // listener.
                BottomAlertDialog unlinkDialog = new BottomAlertDialog(linkedView,
                        AppUtils.getString(R.string.third_service_alexa_unlink_title),
                        AppUtils.getString(R.string.third_service_alexa_unlink_tips),
                        new DelegatingClickListener(linkedView, DelegatingClickListener.ACTION_ALEXA_UNLINK), null);
                unlinkDialog.show();
                break;
            case ACTION_OPEN_THIRD_PARTY_SERVICE:
                // requireContext throws IllegalStateException if the fragment is not attached when
                // the click arrives.
                Fragment settingsFragment = (SettingsFragment) target;
                Context context = settingsFragment.requireContext();
                Intent intent = new Intent(context, ThirdPartyServiceView.class);
                context.startActivity(intent);
                break;
            case ACTION_ALEXA_LINK_CONFIRM:
                ThirdPartyServiceView serviceView = (ThirdPartyServiceView) target;
                // If the service is already linked, the linked view is launched directly; Unit is
                // passed because the launcher's contract takes no input. Otherwise the user is
                // asked to consent through a dialog first.
                if (serviceView.alexaLinked) {
                    serviceView.linkedViewLauncher.launch(Unit.INSTANCE);
                } else {
                    BottomAlertDialog linkDialog = new BottomAlertDialog(serviceView,
                            AppUtils.getString(R.string.third_service_alexa_link_title),
                            AppUtils.getString(R.string.third_service_alexa_link_tips),
                            AppUtils.getString(R.string.third_service_alexa_link_allow),
                            AppUtils.getColor(R.color.afColorPrimary),
                            new DelegatingClickListener(serviceView, DelegatingClickListener.ACTION_ALEXA_LINK),
                            AppUtils.getString(R.string.third_service_alexa_link_not_allow),
                            AppUtils.getColor(R.color.afColorPrimary));
                    linkDialog.show();
                }
                break;
            // Reached by any code outside 0 to 4, and the target must then be a
            // PermissionRequestDialog.
            default:
                PermissionRequestDialog permissionRequestDialog = (PermissionRequestDialog) target;
                // The dismiss, the cast and the launch are all inside the try. Any exception they
                // throw is caught and dropped, so the click handler does not propagate it.
                try {
                    permissionRequestDialog.dismiss();
                    PermissionRequestDialog.RequestCallback listener = permissionRequestDialog.callback;
                    if (listener != null) {
                        PermissionChecker checker = (PermissionChecker) listener;
                        // This is the standard action for an app's details page, with a URI of the
                        // form package:<name>. It is launched through the checker's launcher so
                        // that the result returns to the checker.
                        Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        settingsIntent.setData(Uri.fromParts("package", SessionApplication.instance.getPackageName(), null));
                        checker.settingsLauncher.launch(settingsIntent);
                    }
                } catch (Exception e) {
                }
                break;
        }
    }
}
