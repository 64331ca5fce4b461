package com.elrifen.home.ui.gateway;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;
import com.elrifen.home.model.Gateway;
import com.elrifen.home.widget.NotifyTallLabelView;
import com.elrifen.home.widget.TallLabelView;
import com.elrifen.jni.async.BaseActivity;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.dialog.BottomAlertDialog;
import com.elrifen.jni.dialog.NotifyDialog;
import com.elrifen.jni.dialog.UpdateDialog;
import com.elrifen.jni.event.DeviceDetailsEvent;
import com.elrifen.jni.gatewaysettings.BasicSettingsDialogClickListener;
import com.elrifen.jni.gatewaysettings.GatewayDeleteClickListener;
import com.elrifen.jni.gatewaysettings.GatewayInfoClickListener;
import com.elrifen.jni.gatewaysettings.GatewayRenameClickListener;
import com.elrifen.jni.gatewaysettings.GatewayUpgradeClickListener;
import com.elrifen.jni.gatewaysettings.GatewayUpgradeDialog;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SnackbarUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Basic settings of one gateway ("GatewayID"): rename, information, firmware upgrade and removal.
 */
public class GatewayBasicSettingsActivity extends BaseActivity implements UpdateDialog.Listener<Gateway> {
    public Gateway gateway;
    public TallLabelView renameView;
    public NotifyTallLabelView updateView;
    public BottomAlertDialog removeDialog;
    /**
     * Set when an upgrade tap had to ask for the gateway's details first; the details event then
     * finishes the tap.
     */
    public boolean upgradeRequested;

    @Override
    public final void initViews() {
        gateway = DeviceManagerFacade.getInstance().getGateway(getIntent().getStringExtra("GatewayID"));
        if (gateway == null) throw new IllegalArgumentException("Missing input argument GatewayID!");
        setContentView(R.layout.activity_gateway_basic_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.device_basic_setting_title);

        renameView = findViewById(R.id.view_dev_setting_rename);
        renameView.setOnClickListener(new GatewayRenameClickListener(this));
        findViewById(R.id.view_dev_setting_base_info).setOnClickListener(new GatewayInfoClickListener(this));
        updateView = findViewById(R.id.view_dev_setting_update);
        updateView.setOnClickListener(new GatewayUpgradeClickListener(this));
        findViewById(R.id.view_dev_setting_remove).setOnClickListener(new BasicSettingsDialogClickListener(this));

        removeDialog = new BottomAlertDialog(this,
                AppUtils.getString(R.string.gateway_remove_title),
                AppUtils.getString(R.string.gateway_remove_tips),
                new GatewayDeleteClickListener(this), null);
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onResumeWork() {
        Gateway temp = DeviceManagerFacade.getInstance().getGateway(gateway.getDeviceID());
        if (temp != null) gateway = temp;
        renameView.setDescription(TextUtils.isEmpty(gateway.getAlias()) ? gateway.getDeviceID() : gateway.getAlias());
        updateView.getDot().setVisibility(gateway.hasNewVersion() ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void releaseResources() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Details fetched after an upgrade tap: open the upgrade dialog, or tell that the firmware is
     * the latest.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvDeviceDetails(DeviceDetailsEvent event) {
        if (!upgradeRequested || !TextUtils.equals(event.deviceId, gateway.getDeviceID())) return;
        upgradeRequested = false;
        loading.dismiss();
        updateView.getDot().setVisibility(gateway.hasNewVersion() ? View.VISIBLE : View.GONE);
        if (gateway.hasNewVersion()) {
            new GatewayUpgradeDialog(this, this, gateway.getNewVersion().getNoteURL(),
                    gateway.getDeviceID(), gateway.getNewVersion().getPriority()).show();
        } else {
            SnackbarUtils.showIndefinite(R.string.upgrade_no_useful_version, contentView);
        }
    }

    /**
     * The upgrade finished and the gateway runs the new firmware.
     */
    @Override
    public final void onConfirmed(Gateway gateway) {
        updateView.getDot().setVisibility(gateway.hasNewVersion() ? View.VISIBLE : View.GONE);
        new NotifyDialog(this, AppUtils.getString(R.string.gateway_upgrade_success)).show();
    }

    /**
     * The upgrade failed with the given reason.
     */
    @Override
    public final void onNotify(Gateway gateway, String msg) {
        new NotifyDialog(this, msg).show();
    }
}
