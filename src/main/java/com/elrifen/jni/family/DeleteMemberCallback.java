/*
 * Handles the server reply to a member delete request started from the profile edit screen. On
 * success the member is removed from the local facade, a RefreshDevicesEvent makes subscribers
 * such as the family tab reload, the loading dialog closes and SessionApplication finishes
 * activities except MainActivity. On failure the dialog closes and the server message is shown.
 */
package com.elrifen.jni.family;

import com.elrifen.home.ui.family.MemberProfileEditActivity;
import com.elrifen.home.ui.homepage.MainActivity;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.jni.event.RefreshDevicesEvent;
import org.greenrobot.eventbus.EventBus;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.util.SnackbarUtils;
import com.google.gson.JsonObject;

public final class DeleteMemberCallback extends ResponseHandler<JsonObject> {
    public final MemberProfileEditActivity activity;

    public DeleteMemberCallback(MemberProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucc(JsonObject data) {
        DeviceManagerFacade.getInstance().removeFamilyMember(this.activity.member.getId());
        EventBus.getDefault().post(new RefreshDevicesEvent());
        this.activity.loading.dismiss();
        SessionApplication.finishActivitiesExcept(MainActivity.class);
    }

    @Override
    public void onFail(HttpFailure failure) {
        this.activity.loading.dismiss();
        SnackbarUtils.showMessage(this.activity.rootView, failure.message, -1);
    }
}
