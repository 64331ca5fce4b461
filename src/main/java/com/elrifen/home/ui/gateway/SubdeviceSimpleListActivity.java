package com.elrifen.home.ui.gateway;

import android.content.Intent;
import android.view.View;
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
import com.elrifen.jni.dialog.BottomMenuDialog;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SnackbarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The locks assigned to the gateway given under "GatewayID". Each row's menu moves the lock to
 * another gateway or takes it off this one; an empty list offers to assign one.
 */
public class SubdeviceSimpleListActivity extends BaseActivity
        implements SubdeviceSimpleAdapter.SubdeviceSimpleListener, Gateway.ISlaveManageCallback {
    public Gateway gateway;
    public final List<DeviceBean> devices = new ArrayList<>();
    public SubdeviceSimpleAdapter adapter;
    public final MenuHandler editHandler = new MenuHandler(false);
    public final MenuHandler deleteHandler = new MenuHandler(true);
    public BottomMenuDialog menuDialog;

    /**
     * One action of the row menu, for the row whose position the adapter stores before showing
     * the menu.
     */
    public final class MenuHandler implements View.OnClickListener {
        public final boolean delete;
        public int position;

        public MenuHandler(boolean delete) {
            this.delete = delete;
        }

        @Override
        public void onClick(View v) {
            DeviceBean device = devices.get(position);
            if (delete) {
                loading.show();
                gateway.delSlave(device, SubdeviceSimpleListActivity.this);
            } else {
                Intent intent = new Intent(SubdeviceSimpleListActivity.this, SubdeviceOwnershipActivity.class);
                intent.putExtra("DeviceType", device.getDeviceType().toValue());
                intent.putExtra("DeviceID", device.getDeviceID());
                intent.putExtra("IsShared", false);
                startActivity(intent);
            }
        }
    }

    @Override
    public final void initViews() {
        gateway = DeviceManagerFacade.getInstance().getGateway(getIntent().getStringExtra("GatewayID"));
        if (gateway == null) throw new IllegalArgumentException("Missing input argument GatewayID!");
        setContentView(R.layout.activity_subdevice_simple_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.subdevice_list_title);

        RecyclerView listView = findViewById(R.id.view_subdevice_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SubdeviceSimpleAdapter(this, this, devices);
        listView.setAdapter(adapter);

        List<BottomMenuDialog.MenuItem> items = new ArrayList<>();
        items.add(new BottomMenuDialog.MenuItem(AppUtils.getString(R.string.subdevice_menu_edit), editHandler));
        items.add(new BottomMenuDialog.MenuItem(AppUtils.getString(R.string.subdevice_menu_delete), deleteHandler));
        menuDialog = new BottomMenuDialog(this, items);
    }

    @Override
    public final void onResumeWork() {
        refreshDevices();
    }

    public final void refreshDevices() {
        devices.clear();
        for (String id : gateway.getSlavesID()) {
            DeviceBean device = DeviceManagerFacade.getInstance().getDeviceList().getDevice(id);
            if (device != null) devices.add(device);
        }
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
        refreshDevices();
    }

    @Override
    public final void onDelFailed(DeviceBean device, AlfredError error) {
        loading.dismiss();
        SnackbarUtils.showMessage(contentView, error.toDescription(), -1);
    }
}
