/*
 * Shows details of the current lock: model, device ID, Bluetooth name and signal, and firmware,
 * hardware and software versions. initViews fills the rows from the lock, leaves the system ID and
 * model number rows hidden, and, when the lock is connected over Bluetooth, shows the loading
 * dialog and posts ReadSystemIdTask. saveEditedInfo uploads whatever pendingChanges holds, or only
 * dismisses the loading dialog when the map is empty.
 */
package com.elrifen.home.ui.kdslock;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.widget.TallLabelView;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.kdslock.BaseLockActivity;
import com.elrifen.jni.kdslock.BleSignalClickListener;
import com.elrifen.jni.kdslock.LockInfoCallback2;
import com.elrifen.jni.kdslock.ReadSystemIdTask;
import com.elrifen.jni.util.AppUtils;

import java.util.HashMap;

public class KdsLockInfoActivity extends BaseLockActivity {

	public static final int defaultCode = 0;

	public KdsLock lock;
	/**
	 * String pairs passed unchanged to postInfo; created empty in initViews, so saveEditedInfo
	 * must not run before initViews.
	 */
	public HashMap<String, String> pendingChanges;
	public TallLabelView modelNumberView;
	public TallLabelView systemIdView;
	public TallLabelView hardwareView;
	public TallLabelView softwareView;
	public TallLabelView firmwareView;

	@Override
	public final void initViews(){
		lock = getCurrentLock();
		if(lock == null) throw new IllegalArgumentException("Missing input argument LockID!");
		setContentView(R.layout.activity_lock_base_info);
		Toolbar toolbar = findViewById(R.id.toolbar_main);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		TextView title = findViewById(R.id.toolbar_title);
		title.setText(R.string.device_setting_base_info);

		TallLabelView modelView = findViewById(R.id.view_dev_base_info_model);
		modelView.setDescription(AppUtils.getString(R.string.lock_info_model_tmpl, lock.getModel()));
		systemIdView = findViewById(R.id.view_dev_base_info_systemid);
		systemIdView.setDescription(lock.getExt().getSystemIDString());
		// System ID and model number get their text now but start hidden.
		systemIdView.setVisibility(View.GONE);
		modelNumberView = findViewById(R.id.view_dev_base_info_modelnumber);
		modelNumberView.setDescription(lock.getExt().getModelNumber());
		modelNumberView.setVisibility(View.GONE);
		TallLabelView eidView = findViewById(R.id.view_dev_base_info_sn);
		eidView.setDescription(lock.getDeviceID());
		TallLabelView bleView = findViewById(R.id.view_dev_base_info_bluetooth_name);
		bleView.setDescription(lock.getExt().getBluetoothName());
		TallLabelView bleSignalView = findViewById(R.id.view_dev_base_info_bluetooth_signal);
		bleSignalView.setDescription(lock.printBleSignal());
		// The signal row needs both a non-empty master ID and a negative signal value: -60 shows
		// it, while 0, or an empty master ID, hides it.
		bleSignalView.setVisibility(TextUtils.isEmpty(lock.getMasterID()) ?
				View.GONE : (lock.getBleSignal() < 0 ? View.VISIBLE : View.GONE));
		bleSignalView.setOnClickListener(new BleSignalClickListener(this));
		firmwareView = findViewById(R.id.view_dev_base_info_firmware);
		firmwareView.setDescription(lock.getExt().getFirmwareVer());
		hardwareView = findViewById(R.id.view_dev_base_info_hardware);
		hardwareView.setDescription(lock.getExt().getHardwareVer());
		softwareView = findViewById(R.id.view_dev_base_info_software);
		softwareView.setDescription(lock.getExt().getSoftwareVer());
		TallLabelView powerView = findViewById(R.id.view_dev_base_info_power);
		// Power and time rows are always hidden on this screen.
		powerView.setVisibility(View.GONE);
		TallLabelView timeView = findViewById(R.id.view_dev_base_info_time);
		timeView.setVisibility(View.GONE);

		pendingChanges = new HashMap<String, String>();
		// Without a Bluetooth connection, no read is started and the loading dialog is not shown
		// here.
		if(lock.isBleConnected()){
			loading.show();
			BaseTaskActivity.post(new ReadSystemIdTask(this));
		}
	}

	/**
	 * An empty map only dismisses the loading dialog and sends no request. Otherwise the map is
	 * posted for lockId and LockInfoCallback2 handles the reply.
	 */
	public static void saveEditedInfo(KdsLockInfoActivity activity){
		if(activity.pendingChanges.size() == 0) activity.loading.dismiss();
		else ApiHolder.deviceShareApi.postInfo(activity.lockId, activity.pendingChanges,
				new LockInfoCallback2(activity));
	}

}
