package com.elrifen.home.ui.gateway;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.model.Gateway;
import com.elrifen.home.model.TimeZoneItem;
import com.elrifen.jni.async.BaseActivity;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.gatewaysettings.ClearIconWatcher;
import com.elrifen.jni.gatewaysettings.SearchFocusListener;
import com.elrifen.jni.timezone.TimeZoneLoader;
import com.elrifen.library.model.TimeZoneBeanDB;
import com.elrifen.library.model.TimeZoneDistrictDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Time zone of the gateway given under "GatewayID". The list is the cloud districts stored by
 * TimeZoneLoader; a tap asks for confirmation in TimezoneAlertDialog, which sends the choice.
 */
public class GatewayTimezoneActivity extends BaseActivity
        implements TimeZoneAdapter.OnTimezonePickListener, TimezoneAlertDialog.TimezoneConfirmListener {
    public Gateway gateway;
    public EditText searchInput;
    public ImageView clearButton;
    public TimeZoneAdapter adapter;
    public TimezoneAlertDialog confirmDialog;
    public List<TimeZoneItem> allZones;
    public List<TimeZoneItem> filterList = new ArrayList<>();
    /** The tapped row of filterList, sent when the dialog is confirmed. */
    public int selectedIndex = -1;
    /** The row of filterList holding the gateway's current zone, or -1. */
    public int selectedPosition = -1;
    /** English district name or zone name, as the gateway keeps it. */
    public String currentZone;

    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < filterList.size(); i++) {
                filterList.get(i).setChosen(i == selectedPosition);
            }
            adapter.timezones = filterList;
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public final void initViews() {
        gateway = DeviceManagerFacade.getInstance().getGateway(getIntent().getStringExtra("GatewayID"));
        if (gateway == null) throw new IllegalArgumentException("Missing input argument GatewayID!");
        currentZone = gateway.isSupportCloudTimeZone() ? gateway.getTzDistrict() : gateway.getTzName();
        setContentView(R.layout.activity_gateway_timezone);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.gateway_timezone_title);

        searchInput = findViewById(R.id.input_timezone_search);
        searchInput.addTextChangedListener(new ClearIconWatcher(this));
        searchInput.setOnFocusChangeListener(new SearchFocusListener(this));
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
            applyFilter();
            return true;
        });
        clearButton = findViewById(R.id.img_timezone_clear);
        clearButton.setOnClickListener(v -> {
            searchInput.setText("");
            applyFilter();
        });

        RecyclerView listView = findViewById(R.id.view_timezone_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TimeZoneAdapter(this, this);
        listView.setAdapter(adapter);
        confirmDialog = new TimezoneAlertDialog(this, this);

        // The stored tables are read off the main thread; the adapter shows its loading row meanwhile.
        new Thread(() -> {
            List<TimeZoneItem> zones = loadZones();
            runOnUiThread(() -> {
                allZones = zones;
                applyFilter();
            });
        }).start();
    }

    public final String getSearchText() {
        return searchInput.getText().toString();
    }

    /**
     * Districts joined with the offset of their zone, matched by zone name.
     */
    public static List<TimeZoneItem> loadZones() {
        Map<String, Integer> values = new HashMap<>();
        for (TimeZoneBeanDB zone : TimeZoneLoader.getInstance().session.getTimeZoneBeanDBDao().loadAll()) {
            values.put(zone.getTzName(), zone.getTzValue());
        }
        List<TimeZoneItem> zones = new ArrayList<>();
        for (TimeZoneDistrictDB district : TimeZoneLoader.getInstance().session.getTimeZoneDistrictDBDao().loadAll()) {
            Integer value = values.get(district.getTzName());
            zones.add(new TimeZoneItem(district, value == null ? 0 : value));
        }
        return zones;
    }

    /**
     * Keeps the zones whose name or area holds the search text and marks the current one.
     */
    public final void applyFilter() {
        if (allZones == null) return;
        String key = getSearchText().toLowerCase(Locale.ROOT);
        filterList = new ArrayList<>();
        selectedPosition = -1;
        for (TimeZoneItem zone : allZones) {
            if (!TextUtils.isEmpty(key) && !String.valueOf(zone.showName()).toLowerCase(Locale.ROOT).contains(key)
                    && !String.valueOf(zone.showArea()).toLowerCase(Locale.ROOT).contains(key)) continue;
            String name = gateway.isSupportCloudTimeZone() ? zone.getEnglish() : zone.getName();
            if (selectedPosition < 0 && TextUtils.equals(name, currentZone)) selectedPosition = filterList.size();
            filterList.add(zone);
        }
        refreshRunnable.run();
    }
}
