/*
 * Lists geofence entries for a debug screen, one row each, showing alias, center coordinates and,
 * once a location is known, the distance to the center next to the radius. The list reference is
 * shared with the caller, which refills it and sets currentLocation before notifying the adapter;
 * rows read both only at bind time.
 */
package com.elrifen.home.ui.location;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.model.AutoUnlockConfig;
import com.elrifen.home.util.LogUtil;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class DebugGeofenceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<GeofenceItem> geofences;

    private Context context;

    /**
     * Null until a location fix is assigned from outside; while it is null, every row shows N/A
     * for distance.
     */
    LatLng currentLocation;

    DebugGeofenceAdapter(Context context, List<GeofenceItem> geofences) {
        this.context = context;
        this.geofences = geofences;
        this.currentLocation = null;
    }

    @Override
    public int getItemCount() {
        // The list is read directly without a null check, so it must be non-null.
        return geofences.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GeofenceItem item = geofences.get(position);
        AutoUnlockConfig config = item.config;

        double latitude = config.getLatitude();
        double longitude = config.getLongitude();

        GeofenceViewHolder viewHolder = (GeofenceViewHolder) holder;
        viewHolder.aliasView.setText(config.getAlias());
        viewHolder.latitudeView.setText(String.valueOf(latitude));
        viewHolder.longitudeView.setText(String.valueOf(longitude));
        if (currentLocation == null) {
            viewHolder.distanceView.setText("N/A");
        } else {
            // The distance from the current location to the geofence center is shown with two
            // decimals before the slash and the configured radius after it.
            viewHolder.distanceView.setText(
                    LogUtil.format(
                            "%.2f / %d",
                            config.distance(currentLocation.latitude, currentLocation.longitude),
                            config.getRadius()));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        // There is a single view type, so viewType is not consulted.
        view = LayoutInflater.from(context)
                .inflate(R.layout.item_debug_geofence_deivce, parent, false);
        return new GeofenceViewHolder(view);
    }

    /**
     * Caches the four text views of a geofence row so binding does not search for them again.
     */
    final class GeofenceViewHolder extends RecyclerView.ViewHolder {

        TextView aliasView;

        TextView latitudeView;

        TextView longitudeView;

        TextView distanceView;

        GeofenceViewHolder(@NonNull View itemView) {
            super(itemView);

            aliasView = itemView.findViewById(R.id.txt_geofence_alias);
            latitudeView = itemView.findViewById(R.id.txt_geofence_lat);
            longitudeView = itemView.findViewById(R.id.txt_geofence_lng);
            distanceView = itemView.findViewById(R.id.txt_geofence_distance);
        }

    }
}
