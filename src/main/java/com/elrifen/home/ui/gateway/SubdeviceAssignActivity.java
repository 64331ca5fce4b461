package com.elrifen.home.ui.gateway;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.DeviceBean;
import com.elrifen.home.model.Gateway;
import com.elrifen.jni.async.BaseActivity;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.gatewaysettings.SubdeviceAssignFragment;
import com.elrifen.jni.gatewaysettings.SubdeviceAssignListener;

/**
 * Assigns one lock to the gateway given under "GatewayID", then shows the outcome on its own
 * screen.
 */
public class SubdeviceAssignActivity extends BaseActivity implements SubdeviceAssignListener, Gateway.ISlaveManageCallback {
    public Gateway gateway;

    @Override
    public final void initViews() {
        String gatewayID = getIntent().getStringExtra("GatewayID");
        gateway = DeviceManagerFacade.getInstance().getGateway(gatewayID);
        if (gateway == null) throw new IllegalArgumentException("Missing input argument GatewayID!");
        setContentView(R.layout.activity_subdevice_assign);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.subdevice_assign_title);

        SubdeviceAssignFragment fragment = new SubdeviceAssignFragment();
        Bundle args = new Bundle();
        args.putString("GatewayID", gatewayID);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.lyt_subdevice_assign, fragment).commit();
    }

    @Override
    public final void onDeviceChosen(DeviceBean bean) {
        loading.show();
        gateway.addSlave(bean, this);
    }

    @Override
    public final void onFinish() {
        finish();
    }

    @Override
    public final void onAddSuccess(DeviceBean device) {
        loading.dismiss();
        startActivity(new Intent(this, SubdeviceAssignedSuccessActivity.class));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public final void onAddFailed(DeviceBean device, AlfredError error) {
        loading.dismiss();
        startActivity(new Intent(this, SubdeviceAssignedFailActivity.class));
        finish();
    }

    @Override
    public final void onDelSuccess(DeviceBean device) {
    }

    @Override
    public final void onDelFailed(DeviceBean device, AlfredError error) {
    }
}
