/*
 * RecyclerView adapter for picking a gateway time zone. Until the timezones list is assigned, it
 * shows one loading row; after that it shows one row per item, with its name, area and an
 * activated check icon for the chosen item. Tapping a row writes the row's index to the listener
 * activity's selectedIndex and shows that activity's confirm dialog. The dialog later reads the
 * zone at that index.
 */
package com.elrifen.home.ui.gateway;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.model.TimeZoneItem;

import java.util.List;

public final class TimeZoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnTimezonePickListener {

    }

    public final class LoadingViewHolder extends RecyclerView.ViewHolder {
        protected LoadingViewHolder(View view) {
            super(view);
        }
    }

    public final class TimeZoneViewHolder extends RecyclerView.ViewHolder {

        public final ConstraintLayout itemLayout;
        public final TextView nameView;
        public final TextView areaView;
        public final ImageView chosenIcon;

        public TimeZoneViewHolder(View view) {
            super(view);

            itemLayout = view.findViewById(R.id.lyt_set_timezone);
            nameView = view.findViewById(R.id.txt_timezone_name);
            areaView = view.findViewById(R.id.txt_timezone_area);
            chosenIcon = view.findViewById(R.id.choice_timezone);
        }
    }

    public final Context context;
    public final OnTimezonePickListener listener;

    /**
     * It starts as null, which means still loading. A non-null empty list gives zero rows and no
     * loading row.
     */
    public List<TimeZoneItem> timezones;

    public TimeZoneAdapter(Context context, OnTimezonePickListener listener) {
        this.context = context;
        this.listener = listener;
        this.timezones = null;
    }


    // While the list is not loaded yet, a single loading row is shown
    @Override
    public int getItemCount() {
        return timezones == null ? 1 : timezones.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list has loaded: 0 means loading and 1 means time
        // zone.
        return timezones == null ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case 0:
                break;
            case 1:
                TimeZoneViewHolder timezoneHolder = (TimeZoneViewHolder) holder;
                // The row index is an index into timezones. The confirm dialog uses it to index
                // activity.filterList, so the two lists must be in the same order.
                TimeZoneItem timezone = timezones.get(position);

                timezoneHolder.itemLayout.setTag(position);
                timezoneHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int index = (int) view.getTag();
                        // The cast requires the listener to be a GatewayTimezoneActivity.
                        GatewayTimezoneActivity activity = (GatewayTimezoneActivity) listener;
                        activity.selectedIndex = index;
                        // The isShowing check keeps repeated taps from showing the dialog again
                        // while it is already open. Each tap still updates selectedIndex.
                        if (!activity.confirmDialog.isShowing()) {
                            activity.confirmDialog.show();
                        }
                    }
                });

                String timezoneName = timezone.showName();
                timezoneHolder.nameView.setText(timezoneName);
                timezoneHolder.areaView.setText(timezone.showArea());
                // The chosen state is shown through setActivated, so the icon's look for the
                // activated state comes from its drawable.
                timezoneHolder.chosenIcon.setActivated(timezone.isChosen());

                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            // Unknown view types also fall back to the loading row.
            case 0:
            default:
                View loadingView = LayoutInflater.from(context).inflate(R.layout.item_empty_loading, parent, false);
                viewHolder = new LoadingViewHolder(loadingView);
                break;
            case 1:
                View timezoneView = LayoutInflater.from(context).inflate(R.layout.item_timezone, parent, false);
                viewHolder = new TimeZoneViewHolder(timezoneView);
                break;
        }

        return viewHolder;
    }


}
