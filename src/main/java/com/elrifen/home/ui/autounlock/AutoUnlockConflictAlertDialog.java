/*
 * Shows a non-cancelable dialog that warns about an auto-unlock conflict and draws both locations
 * on a Google Map. onAttachReady loads the old and new AutoUnlockConfig and the host flag from the
 * fragment arguments. createContentView uses the flag to choose the warning text and starts
 * loading the map. onMapReady then uses both configs to draw the map. Both configs must be
 * non-null before the map finishes loading.
 */
package com.elrifen.home.ui.autounlock;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseDialogFragment;
import com.elrifen.home.model.AutoUnlockConfig;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.home.util.MarkerIcons;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class AutoUnlockConflictAlertDialog extends BaseDialogFragment implements OnMapReadyCallback {

    /**
     * Both configs come from the "Old" and "New" Parcelable arguments; onMapReady reads their
     * latitude and longitude.
     */
    private AutoUnlockConfig oldConfig;
    private AutoUnlockConfig newConfig;
    /**
     * Stays false unless the "IsHost" argument is true.
     */
    private boolean isHost;

    @Override
    public final Dialog decorateDialog(Dialog d) {
        // Back press and outside touches cannot close the dialog, so the Finish button's dismiss
        // call is the exit shown here.
        d.setCancelable(false);
        d.setCanceledOnTouchOutside(false);
        return d;
    }

    @Override
    public final View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View layout = inflater.inflate(R.layout.view_auto_unlock_conflict_alert_dialog, container);
        // 不显示地图的工具按钮
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.view_auto_unlock_map);
        // A map fragment found by id is reused, for example after the dialog is recreated, so a
        // second one is not stacked in the same container.
        if (mapFragment == null) {
            GoogleMapOptions options = new GoogleMapOptions().mapToolbarEnabled(false);
            mapFragment = SupportMapFragment.newInstance(options);
            // commitAllowingStateLoss commits even after state has been saved, avoiding an
            // IllegalStateException at the cost of possibly losing this transaction on restore.
            getChildFragmentManager().beginTransaction().replace(
                    R.id.view_auto_unlock_map,
                    mapFragment
            ).commitAllowingStateLoss();
        }
        // The map loads asynchronously, and this dialog receives the result in onMapReady.
        mapFragment.getMapAsync(this);

        TextView txt = (TextView)layout.findViewById(R.id.txt_auto_unlock_conflict_warning);
        // The host or guest text depends on isHost, which holds argument values only if
        // onAttachReady has already run. The 50 passed as the format argument matches the circle
        // radius drawn in onMapReady, so change both together.
        txt.setText(AppUtils.getString(isHost
                ? R.string.lock_auto_unlock_conflict_warning_host
                : R.string.lock_auto_unlock_conflict_warning_guest,
                50));

        Button btnFinish = (Button) layout.findViewById(R.id.btn_finish);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return layout;
    }

    @Override
    public final void onAttachReady() {
        Bundle args = getArguments();
        // Without arguments there are no configs to compare, so the dialog fails fast here instead
        // of later in onMapReady.
        if (args == null)
            throw new IllegalArgumentException("Missing inpit arguments!");

        // 需要检查冲突的旧配置
        oldConfig = args.getParcelable("Old");
        // 待设定的新配置
        newConfig = args.getParcelable("New");
        // 是否是host
        isHost = args.getBoolean("IsHost", false);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // getParcelable returns null for a missing key, so a missing "Old" or "New" argument fails
        // here with a NullPointerException.
        LatLng oldPos = new LatLng(oldConfig.getLatitude(), oldConfig.getLongitude());
        LatLng newPos = new LatLng(newConfig.getLatitude(), newConfig.getLongitude());

        // The camera centers on the new position, not the old one, at zoom 17.5.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(newPos, 17.5f));

        // 旧配置位置，需检查有没有冲突
        map.addMarker(new MarkerOptions()
                .position(oldPos)
                .icon(MarkerIcons.fromDrawable(AppUtils.getDrawable(R.drawable.accent_dot_16)))
                .anchor(0.5f, 0.5f)     // 默认(0.5, 1)，为针头位置，调整为图标中心
                .flat(true));   // 设为平面图标，不受地图旋转影响
        // Circle radius is in meters, so this shades a 50 m zone around the old position. The
        // stroke is transparent, so its 2-pixel width draws nothing visible.
        map.addCircle(new CircleOptions()
                .center(oldPos)
                .radius(50)
                .fillColor(AppUtils.getColor(R.color.afColorAccentTiny))
                .strokeColor(Color.TRANSPARENT)
                .strokeWidth(2f));

        // 新配置位置
        map.addMarker(new MarkerOptions()
                .position(newPos)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_device_color))
                .anchor(0.5f, 0.5f)
                .flat(true));
    }
}
