/*
 * Builds the basic settings screen for one lock and runs its firmware check and removal. initViews
 * loads the lock from lockRepository by lockId and wires each row to a listener that receives this
 * activity. It sets each row's visibility from whether the lock is shared, has a master ID and is
 * master level. onResumeWork reloads the lock by its did, refreshes the row descriptions and
 * starts checkFirmwareUpdate at most once per lock object; the check updates the update row's dot
 * and reports the outcome only while the loading dialog is up. fetchDoorLockStatus and
 * unbindDevice start server-side unbinds, and removeAndExit drops the local copy and closes every
 * activity except MainActivity.
 */
package com.elrifen.home.ui.kdslock;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrifen.home.R;
import com.elrifen.home.model.DeviceType;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.UpdateQueryResultBean;
import com.elrifen.home.ui.homepage.MainActivity;
import com.elrifen.home.widget.NotifyTallLabelView;
import com.elrifen.home.widget.ShortLabelView;
import com.elrifen.home.widget.TallLabelView;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.jni.autounlock.PlayServicesCheckFragment;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.dialog.BottomAlertDialog;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.kdslock.BasicSettingsCallback2;
import com.elrifen.jni.kdslock.OpenChangeAdminCodesListener;
import com.elrifen.jni.kdslock.OpenSubdeviceOwnershipListener;
import com.elrifen.jni.kdslock.PushMessageClickListener;
import com.elrifen.jni.kdslock.RemoveLockClickListener;
import com.elrifen.jni.kdslock.RenameClickListener;
import com.elrifen.jni.kdslock.UnbindCallback;
import com.elrifen.jni.kdslock.UpdateProgressDialog;
import com.elrifen.jni.kdslock.VoiceLanguageClickListener;
import com.elrifen.jni.kdslock.VoiceSettingsClickListener;
import com.elrifen.jni.kdslock.InfoClickListener;
import com.elrifen.jni.kdslock.ShowRemoveDialogListener;
import com.elrifen.jni.kdslock.QuitSharingHandler;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SnackbarUtils;
import com.elrifen.jni.event.DevicesChangedEvent;
import com.elrifen.jni.event.RefreshDevicesEvent;
import org.greenrobot.eventbus.EventBus;
import com.elrifen.jni.cloudapi.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class KdsLockBasicSettingsActivity extends PlayServicesCheckFragment {

	public static final int defaultCode = 0;

	/**
	 * Replaced on every resume with the repository's copy when one exists; after initViews it is
	 * non-null, because initViews throws otherwise.
	 */
	public KdsLock lock;
	public TallLabelView renameView;
	public TallLabelView pushView;
	public TallLabelView voiceView;
	/**
	 * The update row; its dot mirrors the lock's new-version flag and is set at start, by each
	 * firmware check result and after a successful upgrade.
	 */
	public NotifyTallLabelView updateView;
	/**
	 * Built once at the end of initViews with RemoveLockClickListener as its confirm action and
	 * null as its second action.
	 */
	public BottomAlertDialog removeDialog;

	@Override
	public final void initViews(){
		// Cleared first so a missing repository entry reaches the exception below instead of
		// keeping a lock from an earlier call.
		lock = null;
		KdsLock found = lockRepository.getLock(lockId);
		if(found == null) printFormatted("Missing local data!(\"%s\")", lockId);
		else lock = found;
		if(lock == null) throw new IllegalArgumentException("Missing input argument LockID!");
		setContentView(R.layout.activity_kds_lock_basic_settings);
		Toolbar toolbar = findViewById(R.id.toolbar_main);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		TextView title = findViewById(R.id.toolbar_title);
		title.setText(R.string.device_basic_setting_title);

		// 参数设置
		ConstraintLayout parameterLyt = findViewById(R.id.lyt_dev_setting_parameters);
		renameView = findViewById(R.id.view_dev_setting_rename);
		renameView.setOnClickListener(new RenameClickListener(this));
		pushView = findViewById(R.id.view_dev_setting_push);
		pushView.setOnClickListener(new PushMessageClickListener(this));
		// The push row shows only for a lock that is not shared and has a non-empty master ID; a
		// shared lock, or an owned lock with an empty master ID, hides it.
		pushView.setVisibility(lock.isShared() ? View.GONE :
				(TextUtils.isEmpty(lock.getMasterID()) ? View.GONE : View.VISIBLE));
		voiceView = findViewById(R.id.view_dev_setting_voice);
		voiceView.setOnClickListener(new VoiceSettingsClickListener(this));
		TallLabelView voiceLanguageView = findViewById(R.id.view_dev_setting_voice_and_language);
		voiceLanguageView.setOnClickListener(new VoiceLanguageClickListener(this));
		// At most one of the two voice rows shows. Locks that support language selection use the
		// combined voice-and-language row, and others use the plain voice row; either row shows
		// only for a master-level lock.
		if(lock.isSupportLanguage()){
			voiceView.setVisibility(View.GONE);
			voiceLanguageView.setVisibility(lock.isLevelMaster() ? View.VISIBLE : View.GONE);
		}else{
			voiceView.setVisibility(lock.isLevelMaster() ? View.VISIBLE : View.GONE);
			voiceLanguageView.setVisibility(View.GONE);
		}
		TallLabelView ownershipView = findViewById(R.id.view_dev_setting_ownership);
		ownershipView.setOnClickListener(new OpenSubdeviceOwnershipListener(this));
		ownershipView.setVisibility(lock.isLevelMaster() ? View.VISIBLE : View.GONE);
		TallLabelView adminCodesView = findViewById(R.id.view_dev_setting_admin_codes);
		adminCodesView.setOnClickListener(new OpenChangeAdminCodesListener(this));
		// Admin codes, like the update row below, are hidden for shared locks.
		adminCodesView.setVisibility(lock.isShared() ? View.GONE : View.VISIBLE);
        updateView = findViewById(R.id.view_dev_setting_update);
		updateView.setOnClickListener(new KdsLockBasicSettingsClickListener(this));
		// The dot starts from the cached new-version flag; checkFirmwareUpdate corrects it once
		// the server replies.
		updateView.getDot().setVisibility(lock.hasNewVersion() ? View.VISIBLE : View.GONE);
		updateView.setVisibility(lock.isShared() ? View.GONE : View.VISIBLE);

		// 功能按钮
		TallLabelView infoAndDemoView = findViewById(R.id.view_dev_setting_base_info);
		infoAndDemoView.setOnClickListener(new InfoClickListener(this));
		ShortLabelView removeView = findViewById(R.id.view_dev_setting_remove);
		removeView.setOnClickListener(new ShowRemoveDialogListener(this));

		// 弹窗
        removeDialog = new BottomAlertDialog(this,
        		AppUtils.getString(R.string.device_remove_title),
				AppUtils.getString(R.string.lock_remove_tips),
                new RemoveLockClickListener(this), null);
	}

	@Override
	public final void onResumeWork(){
        // Reloads by did rather than lockId; if the repository no longer has the lock, the
        // previous object is kept so the rows below still have data.
        String did = lock.getDid();
        KdsLock temp = lockRepository.getLock(did);
        if(temp == null) printFormatted("Missing local data!(\"%s\")", did);
        else lock = temp;
		// A shared lock shows the alias from its shared key instead of the device name.
		renameView.setDescription(lock.isShared() ?
        		lock.getExt().getSharedKey().getAlias() : lock.getExt().getName());
		pushView.setDescription(lock.getExt().showPushEnable());
		voiceView.setDescription(lock.getExt().showVoice());
		// The flag is set as soon as the request is sent, not when it answers, so a failed check
		// is not retried on later resumes of the same lock object.
		if(!lock.hasFetchedNewVersion()){
			checkFirmwareUpdate();
			lock.setFetchedNewVersion(true);
		}
	}

    /**
     * Asks the firmware API for the newest version for this lock's update model, device ID and
     * installed software version. Every successful reply updates the lock's new-version flag and
     * the dot. A snackbar or the update dialog appears only while the loading dialog is showing,
     * so a check started without it changes just the dot.
     */
    public final void checkFirmwareUpdate(){
        ApiHolder.firmwareApi.queryFirmware(lock.getRequestUpdateModel(), lock.getDeviceID(), lock.getExt().getSoftwareVer(),
				new ResponseHandler<UpdateQueryResultBean>(){
            @Override
            public void onSucc(UpdateQueryResultBean result){
                UpdateQueryResultBean model = (UpdateQueryResultBean) result;
                // Versions are compared part by part, numerically where possible. An equal or
                // lower server version counts as up to date.
                if(AppUtils.compareVersions(model.getLastVersion(), lock.getExt().getSoftwareVer()) <= 0){
                    // 固件最新
                    lock.setNewVersion(false);
                    updateView.getDot().setVisibility(View.GONE);
                    if(loading.dialog.isShowing()){
                        loading.dismiss();
                        SnackbarUtils.showIndefinite(R.string.upgrade_no_useful_version, contentView);
                    }
                }else{
                    // 显示红点，提示用户可升级
                    lock.setNewVersion(true);
                    // For example, a server version 1.2.10 against an installed 1.2.9 lands here,
                    // because 10 is compared numerically above 9.
                    updateView.getDot().setVisibility(View.VISIBLE);
                    if(loading.dialog.isShowing()){
                        loading.dismiss();
                        // The update dialog gets this activity twice, the lock's did, and the
                        // firmware URL, MD5, memo URL and priority from the reply.
                        new UpdateProgressDialog(
								KdsLockBasicSettingsActivity.this,
                                KdsLockBasicSettingsActivity.this,
                                lock.getDid(),
								model.getFwURL(), model.getMd5(),
                                model.getMemoURL(), model.getPriority()
                        ).show();
                    }
                }
            }
            @Override
            public void onFail(HttpFailure error){
                HttpFailure failure = (HttpFailure) error;
                // A failure is shown only while the loading dialog is up; otherwise it is dropped
                // and neither the flag nor the dot changes.
                if(loading.dialog.isShowing()){
                    loading.dismiss();
                    SnackbarUtils.showMessage(contentView, failure.message, -1);
                }
            }
        });
    }

    @Override
    public final void onUpgradeSuccess(KdsLock lock){
        super.onUpgradeSuccess(lock);
        // The lock parameter shadows the field, so this clears the flag on the object passed in,
        // after the parent's handling has run.
        lock.setNewVersion(false);
        updateView.getDot().setVisibility(View.GONE);
    }

	/**
	 * Removes the local lock by lockId before posting DevicesChangedEvent and RefreshDevicesEvent
	 * on the default EventBus. It then dismisses the loading dialog and finishes every activity
	 * except MainActivity.
	 */
	public final void removeAndExit(){
		DeviceManagerFacade.getInstance().removeLock(lockId);
        EventBus.getDefault().post(new DevicesChangedEvent(true));
        EventBus.getDefault().post(new RefreshDevicesEvent());
		loading.dismiss();
		SessionApplication.finishActivitiesExcept(MainActivity.class);
	}

    /**
     * Starts a server-side unbind as a door-lock type. A shared lock leaves the share through
     * autoUnbind and QuitSharingHandler; an owned lock goes through unbindDevice, with null as its
     * third argument and UnbindCallback handling the reply.
     */
    public final void fetchDoorLockStatus(){
		if(lock.isShared()){
			ApiHolder.accountApi.autoUnbind(lock.getDeviceID(), DeviceType.DOOR_LOCK,
					new QuitSharingHandler(this));
		}else{
			ApiHolder.accountApi.unbindDevice(lock.getDeviceID(), DeviceType.DOOR_LOCK, null,
					new UnbindCallback(this));
		}
    }

	/**
	 * Needs activity.lock to be set. Without a master ID, the lock is removed locally and the
	 * screen exits without any request. Otherwise the master ID and this lock's device ID are
	 * posted to /v1/unbind and BasicSettingsCallback2 gets the reply; for example, master m1 and
	 * device d1 give the body {"deviceId":"m1","subDeviceId":"d1"}.
	 */
	public static void unbindDevice(KdsLockBasicSettingsActivity activity){
		String masterID = activity.lock.getMasterID();
		if(TextUtils.isEmpty(masterID)) activity.removeAndExit();
		else{
			ApiClient client = ApiHolder.apiClient;
			String deviceID = activity.lock.getDeviceID();
			BasicSettingsCallback2 callback = new BasicSettingsCallback2(activity);
			JSONObject body = new JSONObject();
			try{
				body.put("deviceId", masterID);
				body.put("subDeviceId", deviceID);
			}catch(JSONException e){}
			client.post("/v1/unbind", body, callback);
		}
	}

}
