/*
 * Builds the Me tab: it inflates the profile layout, wires each row to a screen or an action, and
 * refreshes the nickname and lock counts each time the tab resumes. The version row runs a server
 * update check that shows or hides its red dot, may store the newer version number, and then opens
 * an UpdateDialog from a cached or freshly downloaded file. Sign-out goes through a confirm
 * snackbar, then the shared loading dialog and the application's signOut, with a callback that
 * dismisses the dialog and finishes the activity it is handed. createContentView must run before
 * onResuming, because onResuming writes into the views it binds.
 */
package com.elrifen.home.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.app.MyApplication;
import com.elrifen.home.base.BaseFragment;
import com.elrifen.home.base.Callback;
import com.elrifen.home.base.TabPage;
import com.elrifen.home.business.account.AccountManager;
import com.elrifen.home.business.lock.LockRepository;
import com.elrifen.home.core.AppSettings;
import com.elrifen.home.core.net.CloudApi;
import com.elrifen.home.core.net.callback.AlfredResponse;
import com.elrifen.home.core.net.callback.NetCallback;
import com.elrifen.home.core.net.okgo.OkGo;
import com.elrifen.home.core.net.okgo.callback.FileCallback;
import com.elrifen.home.core.net.okgo.model.Response;
import com.elrifen.home.core.net.okgo.request.GetRequest;
import com.elrifen.home.model.UpdateQueryResultBean;
import com.elrifen.home.ui.WebViewActivity;
import com.elrifen.home.ui.auth.RenameAccountActivity;
import com.elrifen.home.ui.security.SecuritySettingsActivity;
import com.elrifen.home.util.FileUtils;
import com.elrifen.home.util.LogUtil;
import com.elrifen.home.util.PreferenceUtils;
import com.elrifen.home.util.SnackbarUtil;
import com.elrifen.home.widget.AvatarImageView;
import com.elrifen.home.widget.LoadingDialog;
import com.elrifen.home.widget.NotificationTallLabelView;
import com.elrifen.home.widget.TallLabelView;
import com.elrifen.home.widget.UpdateDialog;
import com.elrifen.jni.util.AppUtils;

import java.io.File;

/**
 * Me标签页UI
 */
public class MeFragment extends BaseFragment implements TabPage {
    private TextView nicknameText;
    private TextView hostDeviceNumText;
    private TextView guestDeviceNumText;
    NotificationTallLabelView versionLabelView;
    private AvatarImageView avatarView;
    LoadingDialog loadingDialog;
    View layout;
    /**
     * Completion step for sign-out: closes the loading dialog that signOutClickListener opened,
     * then finishes whichever activity invoke receives.
     */
    private Callback<Activity> signOutCallback = new Callback<Activity>() {
        @Override
        public final void invoke(Activity activity) {
            MeFragment.this.loadingDialog.dismiss();
            activity.finish();
        }
    };
    /**
     * Runs only after the user accepts the confirm snackbar from the sign-out row. The callback's
     * param is reset to the current activity on every click, so it never keeps an activity from an
     * earlier click.
     */
    private View.OnClickListener signOutClickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            MeFragment.this.loadingDialog.show();
            MeFragment.this.signOutCallback.param = MeFragment.this.getActivity();
            MyApplication.getInstance().signOut(null, MeFragment.this.signOutCallback);
        }
    };

    @Override
    public final View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // attachToRoot is false, so the parent only supplies layout parameters and the returned
        // view is attached by the caller.
        layout = layoutInflater.inflate(R.layout.fragment_me, viewGroup, false);
        avatarView = (AvatarImageView) layout.findViewById(R.id.img_me_avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
            }
        });
        nicknameText = (TextView) layout.findViewById(R.id.txt_me_nickname);
        ((ImageView) layout.findViewById(R.id.img_me_nickname_editor)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                MeFragment.this.startActivity(new Intent(MeFragment.this.getActivity(), RenameAccountActivity.class));
            }
        });
        hostDeviceNumText = (TextView) layout.findViewById(R.id.txt_host_device_num);
        guestDeviceNumText = (TextView) layout.findViewById(R.id.txt_guest_device_num);
        ((TallLabelView) layout.findViewById(R.id.view_me_security)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                MeFragment.this.startActivity(new Intent(MeFragment.this.getActivity(), SecuritySettingsActivity.class));
            }
        });
        ((TallLabelView) layout.findViewById(R.id.view_me_help)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Intent intent = new Intent(MeFragment.this.getActivity(), WebViewActivity.class);
                intent.putExtra("URL", AppSettings.getHelpUrl());
                MeFragment.this.startActivity(intent);
            }
        });
        versionLabelView = (NotificationTallLabelView) layout.findViewById(R.id.view_me_version);
        // The app_version string is shown here, sent to checkUpdate as the current version, and
        // used as the local side of both version comparisons in this method.
        versionLabelView.setDescription(LogUtil.getString(R.string.app_version));
        versionLabelView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Every outcome below dismisses this dialog again: a failed check, no newer
                // version, a cached file, or a download that succeeds or fails.
                MeFragment.this.loadingDialog.show();
                CloudApi.service.checkUpdate("com.elrifen.home", LogUtil.getString(R.string.app_version), new NetCallback() {
                    public final void onFail(Object result) {
                        // On failure the result is an AlfredResponse and only its msg is shown;
                        // the red dot keeps its previous state.
                        AlfredResponse alfredResponse = (AlfredResponse) result;
                        MeFragment.this.loadingDialog.dismiss();
                        SnackbarUtil.showMessage(MeFragment.this.layout, alfredResponse.msg, -1);
                    }
                    public final void onSucc(Object result) {
                        UpdateQueryResultBean updateQueryResultBean = (UpdateQueryResultBean) result;
                        String lastVersion = updateQueryResultBean.getLastVersion();

                        // 拿到最新版本，看看是否大于本地当前版本
                        if (AppUtils.compareVersions(lastVersion, LogUtil.getString(R.string.app_version)) > 0) {
                            // 最新版本大于当前版本，显示小红点
                            MeFragment.this.versionLabelView.getDot().setVisibility(View.VISIBLE);
                            // 记录新版本号，强制更新（优先级9）的版本号不记录
                            if (9 != updateQueryResultBean.getPriority()) {
                                PreferenceUtils.put("new-version", lastVersion);
                            }
                            // 本地已有则直接弹出，否则下载最新的版本
                            final String url = updateQueryResultBean.getMemoURL();
                            // url and priority are final so the anonymous download callback can
                            // capture them.
                            final int priority = updateQueryResultBean.getPriority();
                            // The local file is looked up from the url, so when a file for this
                            // url already exists it is shown directly and no download happens.
                            File updateFile = FileUtils.getUpdateFile(url);
                            if (updateFile.exists()) {
                                new UpdateDialog(MeFragment.this.getActivity(), updateFile, priority).show();
                                MeFragment.this.loadingDialog.dismiss();
                            } else {
                                ((GetRequest) OkGo.get(url).tag(MeFragment.this)).execute(new FileCallback(FileUtils.getDownloadDir(), updateFile.getName()) {
                                    public final void onSuccess(Response<File> response) {
                                        File file = response.body;
                                        // response.body is the saved file; the dialog gets the
                                        // same priority as in the cached-file branch.
                                        new UpdateDialog(MeFragment.this.getActivity(), file, priority).show();
                                        MeFragment.this.loadingDialog.dismiss();
                                    }
                                    // A failed download only closes the loading dialog: no message
                                    // is shown and the red dot stays visible.
                                    public final void onError(Response<File> response) {
                                        MeFragment.this.loadingDialog.dismiss();
                                    }
                                });
                            }
                        } else {
                            // 最新版本不大于当前版本，清除小红点
                            MeFragment.this.versionLabelView.getDot().setVisibility(View.GONE);
                            MeFragment.this.loadingDialog.dismiss();
                            SnackbarUtil.showTip(MeFragment.this.layout, R.string.upgrade_no_useful_version);
                        }
                    }
                });
            }
        });
        // Sets the dot's initial state before any check runs, using the same rule as the click
        // handler: a positive compareVersions result against app_version means newer, so the dot
        // is visible, and any other result hides it.
        String newVersion = FileUtils.getNewVersion();
        int visibility;
        if (AppUtils.compareVersions(newVersion, LogUtil.getString(R.string.app_version)) > 0) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        versionLabelView.getDot().setVisibility(visibility);
        ((TallLabelView) layout.findViewById(R.id.view_me_about)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                MeFragment.this.startActivity(new Intent(MeFragment.this.getActivity(), AboutActivity.class));
            }
        });
        ((TallLabelView) layout.findViewById(R.id.view_me_sign_out)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                SnackbarUtil.showConfirm(MeFragment.this.layout, R.string.me_sign_out_tips, MeFragment.this.signOutClickListener);
            }
        });
        // Created last, but every listener that uses it runs on a later click, after this
        // assignment has happened.
        loadingDialog = new LoadingDialog(getActivity());
        return layout;
    }

    /**
     * These three getters give the TabPage its icon, tab label and title as resource ids.
     */
    @Override
    public int getIcon() {
        return R.drawable.tab_me_img_selector;
    }

    @Override
    public int getText() {
        return R.string.me_tab_text;
    }

    @Override
    public int getTitle() {
        return R.string.me_title;
    }

    @Override
    public final void onResuming() {
        // The nickname becomes both the avatar's short text and the name label; the two counts are
        // the sizes of the host and guest lock lists, read fresh on each resume.
        String str = AccountManager.getInstance().getNickname();
        avatarView.setTextShort(str);
        nicknameText.setText(str);
        hostDeviceNumText.setText(String.valueOf(LockRepository.getInstance().getHostLocks().size()));
        guestDeviceNumText.setText(String.valueOf(LockRepository.getInstance().getGuestLocks().size()));
    }
}
