/*
 * Explains why a runtime permission is needed, choosing a title, tip text and sometimes an image
 * from the requested permission name. The dialog cannot be closed with the back key or an outside
 * touch. It offers a refuse button and a settings button, whose click handlers are a
 * DelegatingClickListener and an ActionClickListener bound to this dialog. The callback is stored
 * as a RequestCallback and is not called in this class.
 */
package com.elrifen.jni.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.binding2.ActionClickListener;
import com.elrifen.jni.binding2.DelegatingClickListener;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.PermissionChecker;

public final class PermissionRequestDialog extends Dialog {
    public final String permission;
    /**
     * Declared as RequestCallback while the constructor takes a PermissionChecker, so
     * PermissionChecker has to implement this interface for the assignment to compile.
     */
    public final RequestCallback callback;

    public static final int INITIAL_INDEX = 0;

    public PermissionRequestDialog(Context context, String permission, PermissionChecker callback) {
        super(context, R.style.Theme_Alfred_Dialog);
        this.permission = permission;
        this.callback = callback;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_permission_request_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView titleView = findViewById(R.id.txt_permission_request_title);
        ImageView imageView = findViewById(R.id.img_permission_request);
        TextView tipsView = findViewById(R.id.txt_permission_request_tips);
        TextView refuseButton = findViewById(R.id.btn_permission_request_refuse);
        refuseButton.setOnClickListener(new DelegatingClickListener(this, 3));
        Button settingButton = findViewById(R.id.btn_permission_request_setting);
        settingButton.setOnClickListener(new ActionClickListener(this, 5));
        // Switching on a String throws NullPointerException if permission is null. Grouped cases
        // share one explanation; for example, BLUETOOTH_SCAN and BLUETOOTH_CONNECT both get the
        // bluetooth texts.
        switch (permission) {
            case "android.permission.BLUETOOTH_SCAN":
            case "android.permission.BLUETOOTH_CONNECT":
                titleView.setText(R.string.permission_requst_bluetooth_title);
                tipsView.setText(R.string.permission_requst_bluetooth_tips);
                break;
            // Only the location cases replace the image, and every other case keeps the image from
            // the layout. Background location gets its own tips but shares the location title and
            // image.
            case "android.permission.ACCESS_BACKGROUND_LOCATION":
                titleView.setText(R.string.permission_requst_location_title);
                imageView.setImageResource(R.drawable.auto_4);
                tipsView.setText(R.string.permission_requst_background_location_tips);
                break;
            case "android.permission.ACCESS_FINE_LOCATION":
            case "android.permission.ACCESS_COARSE_LOCATION":
                titleView.setText(R.string.permission_requst_location_title);
                imageView.setImageResource(R.drawable.auto_4);
                tipsView.setText(R.string.permission_requst_location_tips);
                break;
            case "android.permission.CAMERA":
                titleView.setText(R.string.permission_requst_camera_title);
                tipsView.setText(R.string.permission_requst_camera_tips);
                break;
            case "android.permission.READ_CONTACTS":
                titleView.setText(R.string.permission_requst_contact_title);
                tipsView.setText(R.string.permission_requst_contact_tips);
                break;
            case "android.permission.READ_EXTERNAL_STORAGE":
            case "android.permission.WRITE_EXTERNAL_STORAGE":
            case "android.permission.READ_MEDIA_VIDEO":
            case "android.permission.READ_MEDIA_IMAGES":
            case "android.permission.READ_MEDIA_AUDIO":
                titleView.setText(R.string.permission_requst_storage_title);
                tipsView.setText(R.string.permission_requst_storage_tips);
                break;
            case "android.permission.POST_NOTIFICATIONS":
                titleView.setText(R.string.permission_requst_notification_title);
                tipsView.setText(R.string.permission_requst_notification_tips);
                break;
            case "android.permission.NEARBY_WIFI_DEVICES":
                titleView.setText(R.string.permission_requst_nearby_title);
                tipsView.setText(R.string.permission_requst_nearby_tips);
                break;
            // Any other permission shows an illegal-parameter title and names the permission, e.g.
            // Unsupported permission "android.permission.RECORD_AUDIO"!. It also disables the
            // settings button, so only refuse stays usable.
            default:
                titleView.setText(AlfredError.REQUEST_ILLEGAL_PARAMETER.toDescription());
                tipsView.setText(AppUtils.format("Unsupported permission \"%s\"!", permission));
                settingButton.setEnabled(false);
                break;
        }
    }

    public interface RequestCallback {
        void onPermissionDeniedAgain(String permission);
    }
}
