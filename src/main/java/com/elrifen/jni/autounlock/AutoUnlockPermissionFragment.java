/*
 * Tutorial step that asks for location permissions and reports the outcome. createView wires the
 * Next button and creates the PermissionChecker. The results come back through
 * onPermissionsResult: a denial shows a snackbar, and full consent calls the host's onUpdate to
 * move on.
 */
package com.elrifen.jni.autounlock;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.jni.binding2.ActionClickListener;
import com.elrifen.jni.permission.PermissionCallback;
import com.elrifen.jni.util.PermissionChecker;
import com.elrifen.jni.util.SnackbarUtils;

import java.util.Map;

public class AutoUnlockPermissionFragment extends AutoUnlockTutorialFragment implements PermissionCallback {
    /**
     * Created in createView with this fragment as both owner and callback, so a new checker
     * replaces the old one whenever the view is rebuilt.
     */
    public PermissionChecker permissionHelper;

    @Override
    public final void onPermissionsResult(Map<String, Boolean> results) {
        String[] permissions = this.getLocationPermissions();
        boolean notGranted = false;
        String[] permissionArray = permissions;
        int count = permissions.length;

        for (int index = 0; index < count; ++index) {
            String permission = permissionArray[index];
            // Only an explicit false counts as a denial. A permission missing from results reads
            // as null and is treated as granted.
            if (Boolean.FALSE.equals(results.get(permission))) {
                notGranted = true;
                break;
            }
        }

        if (notGranted) {
            // API 29 and later use a separate error string; the snackbar is anchored to this
            // fragment's view.
            SnackbarUtils.showShort(Build.VERSION.SDK_INT >= 29 ? R.string.error_autounlock_inavaliable_android_q : R.string.error_autounlock_inavaliable, this.getView());
        } else {
            this.ui.onUpdate();
        }

    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_auto_unlock_permission, container, false);
        TextView mTextView = view.findViewById(R.id.txt_auto_unlock_permission);
        // API 29 and later replace the layout's default explanation text with the variant for that
        // release.
        if (Build.VERSION.SDK_INT >= 29) {
            mTextView.setText(R.string.lock_auto_unlock_permission_android_q);
        }

        this.permissionHelper = new PermissionChecker(this, this);
        Button mButton = view.findViewById(R.id.btn_next_confirm);
        mButton.setOnClickListener(new ActionClickListener(this, 1));
        return view;
    }
}
