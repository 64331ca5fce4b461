/*
 * RecyclerView adapter for the scanned Wi-Fi hotspot list, with three row kinds. A null list shows
 * one scanning row, an empty list shows one empty-notice row, and otherwise there is one hotspot
 * row per entry. Hotspot rows show the SSID, a lock icon for secured networks and a three-level
 * signal icon. Tapping a row or the empty notice casts listener to GatewaySsidListFragment and
 * acts on it. The public hotspots field is read on every count and bind call.
 */
package com.elrifen.jni.binding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.model.APConfigWifiHotspotBean;
import com.elrifen.jni.binding2.GatewaySsidListFragment;
import com.elrifen.jni.binding2.WifiHotspotFailedDialog;

import java.util.List;

/**
 * Wi-Fi热点列表适配器
 */
public final class HotspotListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used only to get a LayoutInflater for the row layouts.
     */
    public final Context context;
    /**
     * Declared as the marker interface HotspotListener, but the click handlers cast it to
     * GatewaySsidListFragment.
     */
    public final HotspotListener listener;

    /**
     * Stored as passed in, with no copy; null means a scan is still running.
     */
    public List<APConfigWifiHotspotBean> hotspots;

    public HotspotListAdapter(androidx.fragment.app.FragmentActivity activity, List hotspots, HotspotListener listener) {
        this.context = activity;
        this.hotspots = hotspots;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        // A null or empty list still yields one placeholder row. For example, null gives 1, an
        // empty list gives 1, and five hotspots give 5.
        return hotspots == null || hotspots.size() == 0 ? 1 : hotspots.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // The type depends only on the list, never on position: 1 means scanning (null list), 0
        // means empty, and 2 means hotspot rows.
        if (hotspots == null) {
            return 1;
        }
        if (hotspots.size() == 0) {
            return 0;
        }
        return 2;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int itemType = getItemViewType(position);
        // The empty row is wired up in its view holder's constructor, so binding has nothing to
        // do.
        if (itemType == 0) {
            return;
        }

        // Skips the scanning row, whose holder has no fields to fill.
        if (!(holder instanceof HotspotViewHolder)) {
            return;
        }

        APConfigWifiHotspotBean data = hotspots.get(position);
        HotspotViewHolder viewHolder = (HotspotViewHolder) holder;
        // The row's position goes into the view tag, and the click handler reads it back from the
        // tag instead of capturing it.
        viewHolder.labelLayout.setTag(position);
        viewHolder.labelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    int position = (int) v.getTag();
                    GatewaySsidListFragment fragment = (GatewaySsidListFragment) listener;
                    // While the fragment is refreshing, a tap only shows a message and changes no
                    // selection.
                    if (fragment.refreshing) {
                        fragment.showMessage("Refreshing, skip!");
                    } else {
                        // Reads the hotspot from the UI's own list at the tapped position, not
                        // from this adapter's list, so both lists must hold the same order.
                        APConfigWifiHotspotBean hotspot = (APConfigWifiHotspotBean) fragment.ui.getHotspotList().get(position);
                        // Records the chosen index and SSID with channel -1 and a null password,
                        // then calls showInfo on the UI.
                        fragment.ui.configureWifi(hotspot.getIndex(), -1, hotspot.getSsid(), null);
                        fragment.ui.showInfo();
                    }
                }
            }
        });

        viewHolder.ssidText.setText(data.getSsid());
        // The lock icon shows only for hotspots that are not open.
        viewHolder.securityIcon.setVisibility(data.isOpen() ? View.GONE : View.VISIBLE);

        // Signal below 33 shows one bar, 33 to 65 shows two, and 66 or more shows three. For
        // example, 20 shows one bar, 50 shows two and 80 shows three.
        int signal = data.getSignal();
        int signalIcon = R.drawable.icon_wifi_signal_3;
        if (signal < 33) {
            signalIcon = R.drawable.icon_wifi_signal_1;
        } else if (signal < 66) {
            signalIcon = R.drawable.icon_wifi_signal_2;
        }
        viewHolder.signalIcon.setImageResource(signalIcon);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Maps types from getItemViewType to layouts; type 0 falls to the default branch and gets
        // the empty-notice row.
        switch (viewType) {
            case 1:
                viewHolder = new ScanningViewHolder(LayoutInflater.from(context).inflate(R.layout.item_wifi_scanning, parent, false));
                break;

            case 2:
                viewHolder = new HotspotViewHolder(LayoutInflater.from(context).inflate(R.layout.item_wifi_hotspot, parent, false));
                break;

            default:
                viewHolder = new EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_wifi_hotspot_empty, parent, false));
        }

        return viewHolder;
    }

    /**
     * 热点页面接口
     */
    public interface HotspotListener {
    }

    /**
     * 搜索热点
     */
    public final class ScanningViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the scanning row, which has no bound views.
         */
        protected ScanningViewHolder(@NonNull View view) {
            super(view);
        }
    }

    /**
     * 空热点
     */
    public final class EmptyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Finds the notice text here, since the empty row is never bound; tapping it opens a
         * WifiHotspotFailedDialog built with the fragment.
         */
        public EmptyViewHolder(@NonNull View view) {
            super(view);

            TextView notice = view.findViewById(R.id.txt_hotspot_notice);
            notice.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // With no listener set, the notice tap does nothing.
                    if (listener != null) {
                        GatewaySsidListFragment fragment = (GatewaySsidListFragment) listener;
                        WifiHotspotFailedDialog dialog = new WifiHotspotFailedDialog(fragment.getActivity(), fragment);
                        dialog.show();
                    }
                }
            });
        }
    }

    /**
     * 热点数据
     */
    public final class HotspotViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views for one hotspot row, looked up once in the constructor and reused on each bind.
         */
        public final ConstraintLayout labelLayout;
        public final TextView ssidText;
        public final ImageView securityIcon;
        public final ImageView signalIcon;

        public HotspotViewHolder(@NonNull View view) {
            super(view);

            labelLayout = view.findViewById(R.id.lyt_hotspot_label);
            ssidText = view.findViewById(R.id.txt_hotspot_ssid);
            securityIcon = view.findViewById(R.id.img_hotspot_security);
            signalIcon = view.findViewById(R.id.img_hotspot_signal);
        }
    }
}
