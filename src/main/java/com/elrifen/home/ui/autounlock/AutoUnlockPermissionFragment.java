/*
 * Tutorial step that needs fine-location permission before auto-unlock can continue. The confirm
 * button advances at once if the permission check passes. Otherwise it leaves advancing to
 * onPermissionResult, which advances on a grant and shows an "unavailable" snackbar on a denial.
 */
package com.elrifen.home.ui.autounlock;

import android.Manifest;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elrifen.home.R;
import com.elrifen.home.util.SnackbarUtil;
import com.elrifen.home.widget.PermissionDialog;

public class AutoUnlockPermissionFragment extends KdsLockAutoUnlockTutorialsFragment {

    /**
     * Kept as a field so the snackbar callbacks have a view to anchor to after createContentView
     * returns.
     */
    private View layout;
    private PermissionDialog permissionRequester;

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        layout = inflater.inflate(R.layout.fragment_auto_unlock_permission, container, false);

        // The listener given to PermissionDialog shows the same unavailable message as a denied
        // result.
        permissionRequester = new PermissionDialog(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SnackbarUtil.showMessage(layout, R.string.error_autounlock_inavaliable);
                    }
                });

        Button btnNext = (Button) layout.findViewById(R.id.btn_next_confirm);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a true result advances here; a false result waits for onPermissionResult.
                if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, permissionRequester))
                    tutorialsUI.goNext();
            }
        });

        return layout;
    }

    @Override
    public final void onPermissionResult(String permission, boolean granted) {
        // Results for any other permission are ignored.
        if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (granted)
                tutorialsUI.goNext();
            else
                SnackbarUtil.showMessage(layout, R.string.error_autounlock_inavaliable);
        }
    }
}
