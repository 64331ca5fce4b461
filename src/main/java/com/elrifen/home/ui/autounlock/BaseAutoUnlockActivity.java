/*
 * Schedules the adding and removing of auto-unlock geofences for locks, and keeps the
 * battery-optimization tip and the Google Play services check that auto unlock relies on.
 * checkGeofence compares a lock's own auto-unlock config with the one AutoUnlockManager has
 * registered. It then either queues an add, restarts AutoUnlockService, or queues a removal.
 * Queued work is gathered in two static synchronized lists shared by every instance. The first
 * entry in an empty list posts a delayed task, so changes made within the delay go to the manager
 * as one batch.
 */
package com.elrifen.home.ui.autounlock;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.elrifen.home.R;
import com.elrifen.home.business.common.callback.SuccessCallback;
import com.elrifen.home.business.geofence.AutoUnlockManager;
import com.elrifen.home.business.smartlock.AutoUnlockService;
import com.elrifen.home.model.AutoUnlockConfig;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.ui.kdslock.BaseKdsLockActivity;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.home.util.SnackbarUtil;
import com.elrifen.home.widget.MessageDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseAutoUnlockActivity extends BaseKdsLockActivity
		implements AutoUnlockDialog.AutoUnlockDialogCallback, BaseAutoUnlockUI {

	/**
	 * Created lazily by updateBatteryOptimizationTip, then reused; set back to null whenever it is
	 * dismissed here.
	 */
	private AutoUnlockDialog batteryOptimizationDialog;

	/**
	 * Configs waiting to be added; while it is non-empty, an add task has already been posted and
	 * new entries join that batch.
	 */
	private static final List<AutoUnlockConfig> increasedConfigs = Collections
			.synchronizedList(new ArrayList<AutoUnlockConfig>());
	/**
	 * Device IDs waiting for geofence removal, batched the same way as increasedConfigs.
	 */
	private static final List<String> decreasedConfigs = Collections
			.synchronizedList(new ArrayList<String>());
	
	private Runnable addGeofenceRunnable = new Runnable() {
		@Override
		public void run() {
			synchronized (increasedConfigs) {
				// The manager gets a copy, and the list is cleared only in onSuccess, so on
				// failure the entries stay in the list.
				createGeofences(new ArrayList<AutoUnlockConfig>(
						increasedConfigs), new SuccessCallback() {
					@Override
					public void onSuccess() {
						increasedConfigs.clear();
					}
				});
			}
		}
	};
	
	private Runnable removeGeofenceRunnable = new Runnable() {
		@Override
		public void run() {
			synchronized (decreasedConfigs) {
				removeGeofences(
						new ArrayList<String>(decreasedConfigs),
						new SuccessCallback() {
							@Override
							public void onSuccess() {
								decreasedConfigs.clear();
							}
						});
			}
		}
	};
	
	public static void enableAutoUnlock(final AutoUnlockConfig config, @NonNull final SuccessCallback sc) {
		AutoUnlockManager.getInstance().addGeofence(config, sc);
		
	}
	
	
	public static void disableAutoUnlock(final String deviceID, @NonNull final SuccessCallback sc) {
		AutoUnlockManager.getInstance().removeGeofence(deviceID, sc);
	}

	
	/**
	 * Entries are matched with AutoUnlockConfig.equals, so an equal config queued twice within the
	 * 3000 delay is added only once; posting happens only for the first entry into an empty list.
	 */
	private void queueGeofenceAdd(AutoUnlockConfig config) {
		synchronized (increasedConfigs) {
			if (increasedConfigs.size() == 0) {
				postTask(addGeofenceRunnable, 3000);
				updateBatteryOptimizationTip();
			}
			if (increasedConfigs.contains(config)) {
				AppUtils.format("### increasedConfigs contains \"%s\", skip!",
						config.getDeviceID());
				return;
			}
			
			AppUtils.format("### Geofence of \"%s\" will be created ...",
					config.getDeviceID());
			increasedConfigs.add(config);
		}
	}
	
	
	public static void createGeofences(List<AutoUnlockConfig> configs, @NonNull final SuccessCallback sc) {
		AutoUnlockManager.getInstance().addGeofences(configs, sc);
	}
	

	public static void removeGeofences(List<String> deviceIDs, @NonNull final SuccessCallback sc) {
		AutoUnlockManager.getInstance().removeGeofences(deviceIDs, sc);
	}


	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public final void requestIgnoreBatteryOptimization() {
		// This settings action and isIgnoringBatteryOptimizations need API 23; resolveActivity
		// keeps startActivity from throwing ActivityNotFoundException when no screen handles the
		// intent.
		Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		}
	}

	@Override
	public final void checkGeofence(String lockDeviceID) {
		AppUtils.format("### checkGeofence(\"%s\") ...", lockDeviceID);
		KdsLock lock = lockManager.getLock(lockDeviceID);
		if(lock == null) {
			return;
		}
		// Only locks whose detail flag equals 2 take part; any other value leaves geofences
		// untouched.
		if(lock.getDetailFlag() != 2) {
			return;
		}
		AutoUnlockConfig config = AutoUnlockManager.getInstance().getConfig(lock.getDeviceID());
		
		if(config != null) {
			
			// Example: an owned lock with auto unlock on whose config differs from the registered
			// one gets queued for add; if they are equal, only the service is started. A shared
			// lock needs master status and an enabled key for the same handling.
			if(lock.isAutoUnlockEnable()) {
				if(!lock.isShared()) {
					AutoUnlockConfig auc = lock.getAutoUnlockConfig();
					if(!auc.equals(config)) {
						queueGeofenceAdd(auc);
					} else {
						AutoUnlockService.start();
					}
					return;
					
				} else if(lock.getExt().isSharedMaster()
						&& lock.getExt().getSharedKey().isEnable()){
					AutoUnlockConfig auc = lock.getAutoUnlockConfig();
					if(!auc.equals(config)) {
						queueGeofenceAdd(auc);
					} else {
						AutoUnlockService.start();
					}
					return;
				}
			}

			// Reached when a config is registered but the lock no longer qualifies (auto unlock
			// off, or a shared lock that is not master or has a disabled key), so its geofence is
			// queued for removal.
			final String deviceID = config.getDeviceID();
			synchronized (decreasedConfigs) {
				if (decreasedConfigs.size() == 0) {
					postTask(removeGeofenceRunnable, 5000);	// collect removals for 5 seconds
				}

				if (decreasedConfigs.contains(deviceID)) {
					AppUtils.format(
							"### decreasedConfigs contains \"%s\", skip!",
							deviceID);
					return;
				}
				
				AppUtils.format(
						"### Geofence of \"%s\" will be removed ...", deviceID);
				decreasedConfigs.add(deviceID);
			}
			
		} else if(lock.isAutoUnlockEnable()) {
			if(lock.isShared()) {		// shared lock
				if(!lock.getExt().isSharedMaster()
						|| !lock.getExt().getSharedKey().isEnable()) {
					return;
				}
				if(!isPermittedToEnable(lock.getDeviceID())) {
					// A shared master lock that is not permitted has its auto-unlock setting
					// cleared on the lock itself, so it is not retried on the next check.
					lock.updateAutoUnlockConfig(false, null, null);
					return;
				}
			}
			queueGeofenceAdd(lock.getAutoUnlockConfig());
		}
	}

	/**
	 * Returns false for a missing lock or a flag other than 2. A shared lock whose config
	 * conflicts with a registered one gets an alert passing both configs as "Old" and "New". An
	 * owned lock under a manager restriction gets an error message; both dialogs are shown before
	 * returning false.
	 */
	public final boolean isPermittedToEnable(String deviceID) {
		AppUtils.format("### Is \"%s\" permitted to enable One Touch Unlock?", deviceID);
		KdsLock lock = lockManager.getLock(deviceID);
		if(lock == null) {
			return false;
		}
		if(lock.getDetailFlag() != 2) {
			return false;
		}
		AutoUnlockConfig config = lock.getAutoUnlockConfig();

		if(lock.isShared()) {
			AutoUnlockConfig old = AutoUnlockManager.getInstance().getConflictConfig(config);
			if(old != null) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("Old", old);
				bundle.putParcelable("New", config);

				AutoUnlockConflictAlertDialog dialog = new AutoUnlockConflictAlertDialog();
				dialog.setArguments(bundle);
				dialog.show(getSupportFragmentManager(), TAG);
				return false;
			}
		} else {
			if(AutoUnlockManager.getInstance().isEnableRestricted()) {
				new MessageDialog(this,
						AppUtils.getString(R.string.lock_auto_unlock_config_error_enable)).show();
				return false;
			}
		}

		AppUtils.format("### Enable One Touch Unlock for \"%s\" is permitted", deviceID);
		return true;
	}


	@Override
	public final void updateBatteryOptimizationTip() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if(pm == null) {
			return;
		}

		// Whitelisted apps need no tip, so a visible dialog is dismissed; otherwise the one dialog
		// instance is shown if it is not already up.
		if(pm.isIgnoringBatteryOptimizations(getPackageName())){
			AppUtils.format("# \"%s\" is ignoring Battery Optimizations", getPackageName());
			if(batteryOptimizationDialog != null && batteryOptimizationDialog.isShowing()) {
				batteryOptimizationDialog.dismiss();
				batteryOptimizationDialog = null;
			}

		} else {
			if(batteryOptimizationDialog == null) {
				batteryOptimizationDialog = new AutoUnlockDialog(this, this);
			}
			if(!batteryOptimizationDialog.isShowing()) {
				batteryOptimizationDialog.show();
			}
		}
	}


	@Override
	public final void dismissBatteryOptimizationDialog() {
		if(batteryOptimizationDialog != null) {
			batteryOptimizationDialog.dismiss();
			batteryOptimizationDialog = null;
		}
	}

	
	/**
	 * Google play servicesがインストールされているか確認する。
	 * インストールされていない場合は導入を促すダイアログを表示する。
	 */
	public final boolean checkGooglePlayServices() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		try {
			boolean result;
			int resultCode = googleAPI.isGooglePlayServicesAvailable(this);
			if (resultCode == ConnectionResult.SUCCESS) {
				result = true;
			} else {
				// Both outcomes return false: a resolvable error shows the Play services dialog
				// with request code 10001, and any other error is thrown into the catch below to
				// show a snackbar.
				if (googleAPI.isUserResolvableError(resultCode)) {
					googleAPI.getErrorDialog(this, resultCode, 10001).show();
					result = false;
				} else {
					throw new GooglePlayServicesNotAvailableException(resultCode);
				}
			}
			if (result) {
				return true;
			}
		} catch(GooglePlayServicesNotAvailableException e) {
			SnackbarUtil.show(layout, R.string.error_google_play_services);
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-checks only while the tip is visible, so coming back from the settings screen after
		// whitelisting the app dismisses it.
		if(batteryOptimizationDialog != null && batteryOptimizationDialog.isShowing()) {
			updateBatteryOptimizationTip();
		}
	}
}
