package com.elrifen.home.ui.gateway;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;
import com.elrifen.home.model.Gateway;
import com.elrifen.home.widget.ShortLabelView;
import com.elrifen.home.widget.TallLabelView;
import com.elrifen.jni.async.BaseActivity;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.dialog.BottomAlertDialog;
import com.elrifen.jni.dialog.NotifyDialog;
import com.elrifen.jni.gatewaysettings.GatewayRestartCallback;
import com.elrifen.jni.gatewaysettings.GatewaySettingsToAddListener;
import com.elrifen.jni.gatewaysettings.GatewaySettingsToBasicListener;
import com.elrifen.jni.gatewaysettings.GatewaySettingsToSubdeviceListListener;
import com.elrifen.jni.gatewaysettings.GatewaySettingsToTimezoneListener;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of one gateway, opened with its ID under "GatewayID": basic settings, its locks, time
 * zone, Wi-Fi network and restart.
 */
public class GatewaySettingsActivity extends BaseActivity {
    public Gateway gateway;
    public ImageView signalView;
    public TextView statusView;
    public TallLabelView subdevicesView;
    public TallLabelView timezoneView;
    public BottomAlertDialog restartDialog;

    @Override
    public final void initViews() {
        gateway = DeviceManagerFacade.getInstance().getGateway(getIntent().getStringExtra("GatewayID"));
        if (gateway == null) throw new IllegalArgumentException("Missing input argument GatewayID!");
        setContentView(R.layout.activity_gateway_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.gateway_setting_title);

        ((ImageView) findViewById(R.id.img_gateway_icon)).setImageResource(gateway.getGatewayModel().getIconStateResID());
        signalView = findViewById(R.id.img_gateway_signal);
        statusView = findViewById(R.id.txt_gateway_status);
        findViewById(R.id.view_gateway_setting_basic).setOnClickListener(new GatewaySettingsToBasicListener(this));
        subdevicesView = findViewById(R.id.view_gateway_setting_subdevices);
        subdevicesView.setOnClickListener(new GatewaySettingsToSubdeviceListListener(this));
        timezoneView = findViewById(R.id.view_gateway_setting_timezone);
        timezoneView.setOnClickListener(new GatewaySettingsToTimezoneListener(this));
        findViewById(R.id.view_gateway_setting_network).setOnClickListener(new GatewaySettingsToAddListener(this));
        ShortLabelView restartView = findViewById(R.id.view_gateway_setting_restart);
        restartView.setOnClickListener(v -> restartDialog.show());

        restartDialog = new BottomAlertDialog(this,
                AppUtils.getString(R.string.gateway_restart_title),
                AppUtils.getString(R.string.gateway_restart_notify_1),
                v -> restart(), null);
    }

    @Override
    public final void onResumeWork() {
        // Edits made on the screens opened from here replace the cached gateway.
        Gateway temp = DeviceManagerFacade.getInstance().getGateway(gateway.getDeviceID());
        if (temp != null) gateway = temp;
        refreshViews();
    }

    public final void refreshViews() {
        ((TextView) findViewById(R.id.txt_gateway_name)).setText(TextUtils.isEmpty(gateway.getAlias())
                ? gateway.getDeviceID() : gateway.getAlias());
        statusView.setText(gateway.printStatus());
        signalView.setImageResource(gateway.showWifiSignal());
        subdevicesView.setDescription(gateway.showSlaves());
        timezoneView.setDescription(gateway.isSupportCloudTimeZone() ? gateway.getTzDistrict() : gateway.getTzName());
    }

    public final void showMessageDialog(String message) {
        new NotifyDialog(this, message).show();
    }

    /**
     * Asks the gateway server to restart the gateway; GatewayRestartCallback takes the answer.
     */
    public final void restart() {
        loading.show();
        JSONObject body = new JSONObject();
        try {
            body.put("deviceId", gateway.getDeviceID());
        } catch (JSONException ignored) {
        }
        ApiHolder.gatewayServerConfig.post("/v1/restart", body, new GatewayRestartCallback(this));
    }
}
