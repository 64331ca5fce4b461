package com.elrifen.jni.profile;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.model.UpdateQueryResultBean;
import com.elrifen.home.ui.WebViewActivity;
import com.elrifen.home.ui.auth.RenameAccountActivity;
import com.elrifen.home.ui.me.AboutActivity;
import com.elrifen.home.ui.security.SecuritySettingsActivity;
import com.elrifen.home.widget.AvatarImageView;
import com.elrifen.home.widget.NotifyTallLabelView;
import com.elrifen.home.widget.TallLabelView;
import com.elrifen.jni.account.AccountManager;
import com.elrifen.jni.async.PageLifecycle;
import com.elrifen.jni.async.ParamRunnable;
import com.elrifen.jni.async.SafeFragment;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.dialog.AppUpdateDialog;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.state.AgreementSettings;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SharedPrefs;
import com.elrifen.jni.util.SnackbarUtils;
import com.elrifen.library.model.SigninAccountInfo;

/**
 * Me tab: account name with rename, host and guest device counts, security, help, app version
 * check, about and sign-out.
 */
public class ProfileFragment extends SafeFragment implements PageLifecycle {
    public View layout;
    public AvatarImageView avatarView;
    public TextView nicknameText;
    public TextView hostDeviceNumText;
    public TextView guestDeviceNumText;
    public NotifyTallLabelView versionLabelView;

    /**
     * Closes the loading dialog and the main screen once the server sign-out has gone through.
     */
    public final ParamRunnable<Activity> signOutCallback = new ParamRunnable<Activity>() {
        @Override
        public void execute(Activity activity) {
            waitingDialog.dismissDialog();
            activity.finish();
        }
    };

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        layout = inflater.inflate(R.layout.fragment_profile, container, false);
        avatarView = layout.findViewById(R.id.img_me_avatar);
        nicknameText = layout.findViewById(R.id.txt_me_nickname);
        layout.findViewById(R.id.img_me_nickname_editor).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), RenameAccountActivity.class)));
        hostDeviceNumText = layout.findViewById(R.id.txt_host_device_num);
        guestDeviceNumText = layout.findViewById(R.id.txt_guest_device_num);

        TallLabelView securityView = layout.findViewById(R.id.view_me_security);
        securityView.setTitle(R.string.me_security);
        securityView.setOnClickListener(v ->
                startActivity(new Intent(getActivity(), SecuritySettingsActivity.class)));

        TallLabelView helpView = layout.findViewById(R.id.view_me_help);
        helpView.setTitle(R.string.me_help_center);
        helpView.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("Title", getString(R.string.me_help_center));
            intent.putExtra("URL", AgreementSettings.helpUrl);
            startActivity(intent);
        });

        versionLabelView = layout.findViewById(R.id.view_me_version);
        versionLabelView.setTitle(R.string.me_version);
        versionLabelView.setDescription(ApiHolder.getVersionName());
        versionLabelView.setOnClickListener(v -> checkUpdate());
        // The dot shows while a newer version than this one has been seen.
        String newVersion = (String) SharedPrefs.get("", "new-version");
        versionLabelView.getDot().setVisibility(
                AppUtils.compareVersions(newVersion, ApiHolder.getVersionName()) > 0 ? View.VISIBLE : View.GONE);

        TallLabelView aboutView = layout.findViewById(R.id.view_me_about);
        aboutView.setTitle(R.string.me_about);
        aboutView.setOnClickListener(v -> startActivity(new Intent(getActivity(), AboutActivity.class)));

        TallLabelView signOutView = layout.findViewById(R.id.view_me_sign_out);
        signOutView.setTitle(R.string.me_sign_out);
        signOutView.setOnClickListener(v -> SnackbarUtils.showWithAction(layout, R.string.me_sign_out_tips, view -> {
            waitingDialog.showDialog();
            signOutCallback.argument = getActivity();
            SessionApplication.requestSignOut(SessionApplication.instance, null, null, signOutCallback);
        }));
        return layout;
    }

    /**
     * Asks the server for the latest app version; a newer one lights the dot and opens the update
     * dialog, otherwise the dot is cleared.
     */
    public final void checkUpdate() {
        waitingDialog.showDialog();
        ApiHolder.firmwareApi.checkAppFirmware(new ResponseHandler<UpdateQueryResultBean>() {
            @Override
            public void onSucc(UpdateQueryResultBean update) {
                waitingDialog.dismissDialog();
                String lastVersion = update.getLastVersion();
                if (AppUtils.compareVersions(lastVersion, ApiHolder.getVersionName()) > 0) {
                    versionLabelView.getDot().setVisibility(View.VISIBLE);
                    // A forced update (priority 9) is not remembered, so it is offered every time.
                    if (update.getPriority() != 9) {
                        SharedPrefs.put("new-version", lastVersion);
                    }
                    new AppUpdateDialog(getActivity(), update.getMemoURL(), update.getPriority()).show();
                } else {
                    versionLabelView.getDot().setVisibility(View.GONE);
                    SnackbarUtils.showMessage(layout, getString(R.string.upgrade_no_useful_version), -1);
                }
            }

            @Override
            public void onFail(HttpFailure failure) {
                waitingDialog.dismissDialog();
                SnackbarUtils.showMessage(layout, failure.message, -1);
            }
        });
    }

    @Override
    public final void onResumeSafe() {
        // Shows the alias when one is set, otherwise the account name.
        String nickname = AccountManager.getUserName();
        SigninAccountInfo accountInfo = AccountManager.getSigninInfo();
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getAlias())) {
            nickname = accountInfo.getAlias();
        }
        avatarView.setTextShort(nickname);
        nicknameText.setText(nickname);
        hostDeviceNumText.setText(String.valueOf(DeviceManagerFacade.getInstance().getDoorLocks().size()));
        guestDeviceNumText.setText(String.valueOf(DeviceManagerFacade.getInstance().getWifiLocks().size()));
    }

    @Override
    public final int getIcon() {
        return R.drawable.tab_me_img_selector;
    }

    @Override
    public final int getText() {
        return R.string.me_tab_text;
    }

    @Override
    public final int getTitle() {
        return R.string.me_title;
    }
}
