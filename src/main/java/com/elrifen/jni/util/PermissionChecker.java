/*
 * Runs a runtime permission check for an activity or fragment as a three-step process and reports
 * one granted flag per permission. checkPermissions marks each permission granted or not, then
 * sorts the missing ones. Those the system would explain again, or never refused before, go to
 * pendingRequests; those refused before with no rationale go to reminderPermissions only when
 * again is true. Step 0 launches the system request, step 1 shows one explanation dialog per
 * reminder, and the last step hands resultMap to the listener. Refused permissions are kept in a
 * shared set that is saved whenever it changes.
 */
package com.elrifen.jni.util;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.elrifen.home.base.BaseProcessObject;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.async.BaseActivity;
import com.elrifen.jni.async.SafeFragment;
import com.elrifen.jni.dialog.PermissionRequestDialog;
import com.elrifen.jni.permission.PermissionCallback;
import com.elrifen.jni.state.AgreementSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import java9.util.function.Function;
import java9.util.stream.Collectors;
import java9.util.stream.StreamSupport;

/**
 * 权限检查器.
 */
public final class PermissionChecker extends BaseProcessObject implements PermissionRequestDialog.RequestCallback {

		//////
		// <editor-fold defaultstate="collapsed" desc="Defines">
		// =============================================================================================================
		// =============================================================================================================

		public ArrayList<String> pendingRequests; // 待请求权限.
		/**
		 * Filled only when again is true; emptied by onPermissionDeniedAgain and
		 * handleSettingsResult as entries are settled.
		 */
		public ArrayList<String> reminderPermissions; // 需要提示的权限: 是说被拒绝后，需要再次弹出说明的权限.
		/**
		 * After a settings visit, a reminder still denied is removed only if listed here; other
		 * denied reminders stay and are shown again.
		 */
		public ArrayList<String> retryPermissions;

		/**
		 * Rebuilt on each checkPermissions call; the request and settings handlers overwrite its
		 * entries.
		 */
		public HashMap<String, Boolean> resultMap; // 权限结果映射. 描述每个权限是否能使用.

		public final BaseActivity activity; // 所在活动
		public final SafeFragment fragment; // 所在片段

		public final PermissionCallback listener; // 回调接口.

		/**
		 * Registered in the constructors; AndroidX requires registerForActivityResult before the
		 * activity or fragment is started, so a checker must be built during creation.
		 */
		public final ActivityResultLauncher<String[]> permissionLauncher; // 动态权限请求.
		public final ActivityResultLauncher<Intent> settingsLauncher; // 运行时-详细权限设置页. 返回后，我们要重新检查一下！

		// =============================================================================================================
		// =============================================================================================================
		// </editor-fold>

		//////
		// <editor-fold defaultstate="collapsed" desc="Constructors">
		// =============================================================================================================
		// =============================================================================================================

		/**
		 * Constructor: For Activity.
		 */
		public PermissionChecker(BaseActivity activity, PermissionCallback listener) {

				this.activity = activity;
				this.fragment = null;
				this.listener = listener;

				this.permissionLauncher = activity.registerForActivityResult(
						new ActivityResultContracts.RequestMultiplePermissions(), new PermissionResultCallback(this, 0)
				);
				this.settingsLauncher = activity.registerForActivityResult(
						new ActivityResultContracts.StartActivityForResult(), new SettingsResultCallback(this, 0)
				);

				this.initProcess(); // 初始化逻辑.
		}

		// </editor-fold>

		//////
		// <editor-fold defaultstate="collapsed" desc="StepRunnables">
		// =============================================================================================================
		// =============================================================================================================

		public static void handlePermissionResult(PermissionChecker checker, Map<String, Boolean> allowMap) {

				// Called through PermissionResultCallback with the request result; it updates each
				// flag and the refused set, then advances the run.
				checker.trace(
						"----------- Step.%d onRequestPermissionsResult -----------", checker.stepIndex
				);

				for (Map.Entry<String, Boolean> entry : allowMap.entrySet()) { // 分析每个权限结果!

						String permission = entry.getKey();
						Boolean allowed = entry.getValue();

						if (allowed) {

								checker.warn("Permission \"%s\" is granted!", permission);
								checker.resultMap.put(permission, true);

								Set<String> refused_ = AgreementSettings.refusedPermissions;
								// remove returns true only when the set changed, so it is saved
								// only then.
								if (refused_.remove(permission)) { // 授予后我们需要将之前的记录擦除

										SharedPrefs.saveRefusedPermissions(refused_);
								}
						}
						else {

								checker.warn("Permission \"%s\" is denied!", permission);
								checker.resultMap.put(permission, false);

								Set<String> refused_ = AgreementSettings.refusedPermissions;
								if (refused_.add(permission)) { // 有变化时才保存

										SharedPrefs.saveRefusedPermissions(refused_);
								}
						}
				}
				checker.advanceStep(); // 完成之后需要进入下一个步骤
		}

		public static void handleSettingsResult(PermissionChecker checker) {

				// Called after the settings page returns. Granted reminders are marked and erased
				// from the refused set; a denied one stays unless it is listed in
				// retryPermissions.
				checker.trace("### onDetailSettingsResult ###");

				// Below M there are no reminders to re-check, so the run just advances.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

						if (!checker.reminderPermissions.isEmpty()) { // 需要处理的权限不为空.

								Iterator<String> iterator = checker.reminderPermissions.iterator();
								while (iterator.hasNext()) {

										String requests = iterator.next();
										// Re-queried because the user may have changed it on the
										// settings page.
										if (checker.isPermissionGranted(requests)) {

												checker.resultMap.put(requests, true);

												Set<String> refused_ = AgreementSettings.refusedPermissions;
												if (refused_.remove(requests)) {

														SharedPrefs.saveRefusedPermissions(refused_);
												}
										}
										else {

												checker.resultMap.put(requests, false);
												if (!checker.retryPermissions.contains(requests)) {

														continue; // go on  ...
												}
										}
										iterator.remove(); // Remove...
								}

								// If any reminder remains, the step at stepIndex is run again
								// instead of advancing.
								if (!checker.reminderPermissions.isEmpty()) { // 移除之后还有需要重试的权限.

										checker.warn(
												"----------- [TS: " + (SystemClock.elapsedRealtime() - checker.startTime) + "ms] Process will retry on Step" + checker.stepIndex + " -----------"
										);

										checker.runStep(checker.stepIndex, 0L);
										return;
								}
						}
				}

				checker.advanceStep();
		}

		// </editor-fold>
		//////
		// <editor-fold defaultstate="collapsed" desc="Actions">
		// =============================================================================================================
		// =============================================================================================================

		public void checkPermissions(boolean again, String... permissions) {

				// stepIndex is -1 after initProcess, -2 after a finished run, and 0 or more while
				// a run is in progress.
				if (this.stepIndex >= 0) {

						this.warn("Checking process is running already, skip!");
						return;
				}

				this.trace(
						"Check permissions \"%s\", %sneeds reminder if been refused before", Arrays.toString(permissions), again ? "" : "no "
				);

				////// 特殊情况，SDK 有版本要求.

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

						// 从本地加载之前被拒绝过的权限.
						Set<String> refused = AgreementSettings.refusedPermissions;
						// The shared set is loaded from preferences only when empty, so entries
						// already in memory are not overwritten.
						if (refused.isEmpty()) {

								HashSet<String> defaults = new HashSet<>();
								if (SharedPrefs.preferences == null) {
										SharedPrefs.preferences = ApiHolder.context.getSharedPreferences("alfred-common", 0);
								}
								refused.addAll(
										SharedPrefs.preferences.getStringSet("refused-permissions", defaults)
								);
						}

						// New lists for each run; they stay null until the first run on M or
						// later.
						pendingRequests = new ArrayList<>();
						reminderPermissions = new ArrayList<>();
						retryPermissions = new ArrayList<>();
				}
				else {

						this.warn(
								"Current system SDK API%d, skip request permissions!", Build.VERSION.SDK_INT
						);

						if (this.listener != null) { // 低版本系统直接视为全部已授予.

								// Below M every permission counts as granted: the listener gets an
								// all-TRUE map at once and no step runs.
								this.listener.onPermissionsResult(
										StreamSupport.stream(Arrays.asList(permissions)).collect(Collectors.toMap(Function.identity(), new AlwaysTrueFunction()))
								);
						}
						return;
				}

				this.resultMap = new HashMap<>();

				for (String permission : permissions) {

						if (isPermissionGranted(permission)) {

								resultMap.put(permission, true);

								Set<String> refused_ = AgreementSettings.refusedPermissions;
								if (refused_.remove(permission)) { // 有变化时才保存

										SharedPrefs.saveRefusedPermissions(refused_);
								}
						}
						else {

								resultMap.put(permission, false);
						}
				}

				// Only missing permissions are sorted; HashMap order decides the order of
				// pendingRequests.
				for (Map.Entry<String, Boolean> entry : resultMap.entrySet()) {

						Boolean allowed = entry.getValue();
						if (Boolean.TRUE.equals(allowed)) {

								continue;
						}

						String permission = entry.getKey();

						boolean denied = false;
						if (this.activity != null) {

								// The system returns true when the user denied an earlier request
								// without choosing not to be asked again.
								denied = this.activity.shouldShowRequestPermissionRationale(permission);
						}
						else { // 和上面的语句二选一.

								if (this.fragment != null) {

										denied = this.fragment.requireActivity().shouldShowRequestPermissionRationale(permission);
								}
						}

						this.debug(
								"Permission \"%s\" shouldShowRequestPermissionRationale is %s", permission, denied
						);

						//////

						if (denied) {

								this.trace("Permission \"%s\" will be requesting again", permission);

								pendingRequests.add(permission);
						}
						else {

								// No rationale plus a refused record is treated as a lasting
								// refusal; with again false the permission stays false and is not
								// asked.
								if (AgreementSettings.refusedPermissions.contains(permission)) {

										this.trace("Permission \"%s\" has been denied by user before", permission);

										if (again) {

												this.warn("Permission \"%s\" needs to be reminded again!", permission);

												reminderPermissions.add(permission); // OK: Put it into reminder.
										}
										else {

												this.trace("Permission \"%s\" will not be reminded again", permission);
										}
								}
								else {

										this.trace("Permission \"%s\" is requesting for first time", permission);

										// No rationale and no record is treated as never asked.
										pendingRequests.add(permission);
								}
						}
				}

				this.warn("----------- APP permissions checker start!! -----------");
				this.warn("----------- Process start!! -----------");
				// Starting at 0 also makes later calls skip until the last step sets -2.
				this.stepIndex = 0;
				this.startTime = SystemClock.elapsedRealtime();
				this.runStep(this.stepIndex, 0L);
		}

		/**
		 * 判断某个权限是否已被授予.
		 */
		public boolean isPermissionGranted(String permission) {

				// Checks through the activity or the fragment's activity; with neither set the
				// result is false.
				boolean allowed = false;

				if (this.activity != null) {

						allowed = this.activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED; // 授予.
				}
				if (this.fragment != null) {

						allowed = this.fragment.requireActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
				}
				this.debug(
						"Permission \"%s\" is %s", permission, allowed ? "granted" : "denied"
				);
				return allowed;
		}

		// </editor-fold>

		//////
		// <editor-fold defaultstate="collapsed" desc="Factory">
		// =============================================================================================================

		// =============================================================================================================
		// =============================================================================================================

		/**
		 * 在构造方法中调用，组装流程的各个步骤.
		 */
		public void initProcess() {

				this.warn("----------- Process initializing -----------");

				// -1 marks the checker idle before its first run.
				this.stepIndex = -1;

				// Step order matters: request pending permissions, then reminders, then the final
				// report.
				this.addStep(
						new PermissionStepRunnable(this, 0)
				);

				this.addStep(
						this::showReminders
				);

				this.addStep(
						new PermissionStepRunnable(this, 1)
				);
		}

		/**
		 * Explains each reminder permission in a dialog whose settings button opens the settings
		 * page; the run moves on once every reminder is settled.
		 */
		public void showReminders() {

				// With no reminders the run moves on at once; otherwise advancing waits until
				// every dialog is settled.
				if (this.reminderPermissions.isEmpty()) {

						this.advanceStep();
						return;
				}
				for (String permission : this.reminderPermissions) {

						// All dialogs are shown together, one per permission, with this checker
						// receiving their callbacks.
						new PermissionRequestDialog(
								this.activity != null ? this.activity : this.fragment.requireActivity(), permission, this
						).show();
				}
		}

		// </editor-fold>

		//////
		// <editor-fold defaultstate="collapsed" desc="VIP Callbacks">
		// =============================================================================================================
		// =============================================================================================================

		@Override
		public void onPermissionDeniedAgain(String name) {

				// Called by a dialog when the user refuses again; the permission leaves the
				// reminders and keeps its false flag.
				this.warn("Permission \"%s\" is denied by user again!", name);

				Iterator<String> iterator = this.reminderPermissions.iterator();
				while (iterator.hasNext()) {

						String permission = iterator.next();
						if (TextUtils.equals(permission, name)) {

								iterator.remove();
						}

						// From Android 12, refusing either Bluetooth scan or connect also drops
						// the other, so one refusal settles the pair.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

								if (TextUtils.equals(name, Manifest.permission.BLUETOOTH_SCAN) && TextUtils.equals(permission, Manifest.permission.BLUETOOTH_CONNECT)) {

										iterator.remove();
								}
								if (TextUtils.equals(name, Manifest.permission.BLUETOOTH_CONNECT) && TextUtils.equals(permission, Manifest.permission.BLUETOOTH_SCAN)) {

										iterator.remove();
								}
						}
				}

				// The run advances only when the last reminder is settled.
				if (this.reminderPermissions.isEmpty()) {

						this.advanceStep();
				}
		}

		// </editor-fold>

		/**
		 * Constructor: For Fragment.
		 */
		public PermissionChecker(SafeFragment fragment, PermissionCallback listener) {

				this.activity = null;
				this.fragment = fragment;
				this.listener = listener;

				// Same wiring as the activity constructor, with type 1.
				this.permissionLauncher = fragment.registerForActivityResult(
						new ActivityResultContracts.RequestMultiplePermissions(), new PermissionResultCallback(this, 1)
				);
				this.settingsLauncher = fragment.registerForActivityResult(
						new ActivityResultContracts.StartActivityForResult(), new SettingsResultCallback(this, 1)
				);

				this.initProcess(); // 初始化逻辑.
		}
}
