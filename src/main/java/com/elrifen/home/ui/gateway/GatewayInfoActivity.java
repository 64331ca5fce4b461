package com.elrifen.home.ui.gateway;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;
import com.elrifen.home.model.Gateway;
import com.elrifen.home.widget.TallLabelView;
import com.elrifen.jni.async.BaseActivity;
import com.elrifen.jni.data.DeviceManagerFacade;

/**
 * Read-only information of the gateway given under "GatewayID".
 */
public class GatewayInfoActivity extends BaseActivity {
    public Gateway gateway;

    @Override
    public final void initViews() {
        gateway = DeviceManagerFacade.getInstance().getGateway(getIntent().getStringExtra("GatewayID"));
        if (gateway == null) throw new IllegalArgumentException("Missing input argument GatewayID!");
        setContentView(R.layout.activity_gateway_info);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.gateway_info_title);

        ((TallLabelView) findViewById(R.id.view_dev_base_info_model)).setDescription(gateway.getModel());
        ((TallLabelView) findViewById(R.id.view_dev_base_info_sn)).setDescription(gateway.getDeviceID());
        ((TallLabelView) findViewById(R.id.view_dev_base_info_firmware)).setDescription(gateway.getFirmwareVer());
        ((TallLabelView) findViewById(R.id.view_dev_base_info_status)).setDescription(gateway.printStatus());
    }
}
