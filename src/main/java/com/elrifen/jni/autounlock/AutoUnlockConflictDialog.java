/*
 * Modal dialog that shows an old and a new auto-unlock location on a map, next to a host or guest
 * warning. onAttachContext reads both configs from the arguments before the view exists.
 * createContentView then starts the async map load, and onMapReady draws from those fields. Only
 * the finish button closes it.
 */
package com.elrifen.jni.autounlock;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.model.AutoUnlockConfig;
import com.elrifen.jni.async.SafeDialogFragment;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.IconUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class AutoUnlockConflictDialog extends SafeDialogFragment implements OnMapReadyCallback {
    /**
     * Read from the arguments in onAttachContext and drawn in onMapReady; it must be non-null by
     * the time the map is ready.
     */
    public AutoUnlockConfig oldConfig;
    public AutoUnlockConfig newConfig;
    public boolean isHost;

    @Override
    public final void onAttachContext(Context context) {
        Bundle bundle = this.getArguments();
        // Missing arguments fail at attach rather than leaving null configs for onMapReady.
        if (bundle == null) {
            throw new IllegalArgumentException("Missing inpit arguments!");
        } else {
            this.oldConfig = bundle.getParcelable("Old");
            this.newConfig = bundle.getParcelable("New");
            // Picks between the host and guest warning text; it defaults to guest when the key is
            // absent.
            this.isHost = bundle.getBoolean("IsHost", false);
        }
    }

    @Override
    public final Dialog configureDialog(Dialog dialog) {
        // Back presses and touches outside do not close the dialog, so the finish button wired in
        // createContentView dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = null;
        // Window feature 1 (Window.FEATURE_NO_TITLE) has to be requested before content is added
        // to the window, which is why it comes before inflation.
        this.getDialog().requestWindowFeature(1);
        view = inflater.inflate(R.layout.intl_auto_unlock_conflict_alert_dialog, container);
        // Reuses a map fragment the child manager already holds, as after recreation. Otherwise it
        // creates one with the toolbar off and commits it synchronously so getMapAsync has a live
        // fragment.
        SupportMapFragment mapFragment = (SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.view_auto_unlock_map);
        if (mapFragment == null) {
            GoogleMapOptions options = new GoogleMapOptions();
            options.mapToolbarEnabled(false);
            mapFragment = SupportMapFragment.newInstance(options);
            androidx.fragment.app.FragmentManager childFragmentManager = this.getChildFragmentManager();
            childFragmentManager.beginTransaction().replace(R.id.view_auto_unlock_map, mapFragment).commitNowAllowingStateLoss();
        }

        mapFragment.getMapAsync(this);
        ((TextView) view.findViewById(R.id.txt_auto_unlock_conflict_warning)).setText(this.isHost ? AppUtils.getString(R.string.lock_auto_unlock_conflict_warning_host, 50) : AppUtils.getString(R.string.lock_auto_unlock_conflict_warning_guest, 50));
        ((Button) view.findViewById(R.id.btn_finish)).setOnClickListener(new DismissClickListener(this));
        return view;
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        // Old position: gets the accent dot and the 50 m circle. New position: gets the camera at
        // zoom 17.5 and the device icon.
        LatLng latLng1 = new LatLng(this.oldConfig.getLatitude(), this.oldConfig.getLongitude());
        LatLng latLng2 = new LatLng(this.newConfig.getLatitude(), this.newConfig.getLongitude());
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng2, 17.5F));
        // An anchor of 0.5, 0.5 centres the icon on the point, and flat markers lie on the map
        // surface.
        map.addMarker((new MarkerOptions()).position(latLng1).icon(IconUtils.getBitmapDescriptor(R.drawable.accent_dot_16)).anchor(0.5F, 0.5F).flat(true));
        // CircleOptions radius is in metres. A stroke colour of 0 is transparent in ARGB, so only
        // the fill is visible.
        map.addCircle((new CircleOptions()).center(latLng1)
                .radius(50.0D).fillColor(AppUtils.getColor(R.color.afColorAccentTiny))
                .strokeColor(0).strokeWidth(2.0F));
        map.addMarker((new MarkerOptions()).position(latLng2).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_device_color)).anchor(0.5F, 0.5F).flat(true));
    }
}
