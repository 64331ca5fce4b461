package com.elrifen.home.ui.gateway;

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
import com.elrifen.jni.util.SnackbarUtils;

/**
 * The gateway a lock ("DeviceID") is assigned to: add a gateway, bind the lock to one, open the
 * gateway's settings or unbind. A shared lock ("IsShared") only shows its gateway.
 */
public class SubdeviceOwnershipActivity extends BaseActivity
        implements SubdeviceOwnershipAdapter.OwnershipListener, Gateway.ISlaveManageCallback {
    public DeviceBean device;
    public SubdeviceOwnershipAdapter adapter;

    @Override
    public final void initViews() {
        device = DeviceManagerFacade.getInstance().getDeviceList().getDevice(getIntent().getStringExtra("DeviceID"));
        if (device == null) throw new IllegalArgumentException("Missing input argument DeviceID!");
        setContentView(R.layout.activity_subdevice_ownership);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.subdevice_ownership_title);

        RecyclerView listView = findViewById(R.id.view_subdevice_ownership);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SubdeviceOwnershipAdapter(this, this, device, getIntent().getBooleanExtra("IsShared", false));
        listView.setAdapter(adapter);
    }

    @Override
    public final void onResumeWork() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onAddSuccess(DeviceBean device) {
    }

    @Override
    public final void onAddFailed(DeviceBean device, AlfredError error) {
    }

    @Override
    public final void onDelSuccess(DeviceBean device) {
        loading.dismiss();
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onDelFailed(DeviceBean device, AlfredError error) {
        loading.dismiss();
        SnackbarUtils.showMessage(contentView, error.toDescription(), -1);
    }
}
