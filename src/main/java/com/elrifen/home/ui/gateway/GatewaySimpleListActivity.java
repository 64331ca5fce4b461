package com.elrifen.home.ui.gateway;

import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.DeviceBean;
import com.elrifen.home.model.Gateway;
import com.elrifen.jni.async.BaseActivity;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.gatewaysettings.SubdeviceChoiceAdapter;
import com.elrifen.jni.util.SnackbarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's gateways, one of which the lock given under "DeviceID" is bound to.
 */
public class GatewaySimpleListActivity extends BaseActivity
        implements SubdeviceChoiceAdapter.OnItemChosenListener, Gateway.ISlaveManageCallback {
    public DeviceBean device;
    public List<DeviceBean> gateways;
    public SubdeviceChoiceAdapter adapter;

    @Override
    public final void initViews() {
        device = DeviceManagerFacade.getInstance().getDeviceList().getDevice(getIntent().getStringExtra("DeviceID"));
        if (device == null) throw new IllegalArgumentException("Missing input argument DeviceID!");
        setContentView(R.layout.activity_gateway_simple_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.gateway_list_title);

        gateways = DeviceManagerFacade.getInstance().getDeviceList().getAssignableMasters(device.getDeviceID());
        for (int i = 0; i < gateways.size(); i++) {
            gateways.get(i).setChosen(i == 0);
        }
        RecyclerView listView = findViewById(R.id.view_gateway_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SubdeviceChoiceAdapter(this, this, gateways, new ArrayList<DeviceBean>());
        listView.setAdapter(adapter);
        Button bindButton = findViewById(R.id.btn_gateway_bind);
        bindButton.setEnabled(gateways.size() > 0);
        bindButton.setOnClickListener(v -> {
            for (DeviceBean bean : gateways) {
                Gateway gateway = bean.isChosen() ? DeviceManagerFacade.getInstance().getGateway(bean.getDeviceID()) : null;
                if (gateway != null) {
                    loading.show();
                    gateway.addSlave(device, this);
                    break;
                }
            }
        });
    }

    @Override
    public final void onItemChosen(int index) {
        for (int i = 0; i < gateways.size(); i++) {
            gateways.get(i).setChosen(i == index);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onAddSuccess(DeviceBean device) {
        loading.dismiss();
        finish();
    }

    @Override
    public final void onAddFailed(DeviceBean device, AlfredError error) {
        loading.dismiss();
        SnackbarUtils.showMessage(contentView, error.toDescription(), -1);
    }

    @Override
    public final void onDelSuccess(DeviceBean device) {
    }

    @Override
    public final void onDelFailed(DeviceBean device, AlfredError error) {
    }
}
