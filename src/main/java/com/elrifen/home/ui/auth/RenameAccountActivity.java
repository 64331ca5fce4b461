/*
 * Supplies the account-specific parts of a generic rename screen: the hint, the starting name and
 * the confirm action. onPreSetup must run before getInitialName or onConfirm, because both read
 * accountHelper, which it fills. Confirming posts the new alias to /v1/rename. On success the
 * alias is written into the locally stored sign-in info and saved through the account DAO before
 * the screen closes. On failure the server message appears as an error on the name field.
 */
package com.elrifen.home.ui.auth;

import android.text.TextUtils;

import com.elrifen.home.R;
import com.elrifen.home.model.RequestJsonObject;
import com.elrifen.jni.account.AccountManager;
import com.elrifen.jni.async.RenameActivity;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.cloudapi.ApiClient;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.library.model.SigninAccountInfo;
import com.google.gson.JsonObject;

public class RenameAccountActivity extends RenameActivity {

    public AccountManager accountHelper;

    @Override
    public final String getHintText() {
        return AppUtils.getString(R.string.auth_nickname_hint);
    }

    @Override
    public final String getInitialName() {
        final String name;
        final SigninAccountInfo accountInfo = accountHelper.getSigninInfo();
        if (accountInfo == null) {
            name = null;
        } else {
            final String alias = accountInfo.getAlias();
            name = TextUtils.isEmpty(alias) ? accountInfo.getMail() : alias;
        }
        return name;
    }

    @Override
    public final void onPreSetup() {
        accountHelper = AccountManager.getInstance();
    }

    @Override
    public final void onConfirm() {
        // Because the comparison is against getInitialName, confirming the unchanged mail fallback
        // also counts as no change and closes without sending a request.
        if (getInitialName().equals(getNameText())) {
            // Nothing changed.
            finish();
            return;
        }
        loading.show();
        final ApiClient api = ApiHolder.ApiClient;
        api.postAsync("/v1/rename", new RequestJsonObject().add("alias", getNameText()), new ResponseHandler<JsonObject>() {
            @Override
            public final void onSucc(JsonObject object) {
                final String name = getNameText();
                final SigninAccountInfo accountInfo = accountHelper.getSigninInfo();
                // TextUtils.isEmpty covers both null and empty, so either is stored as "". A
                // cleared alias then makes getInitialName fall back to the mail value next time.
                accountInfo.setAlias(TextUtils.isEmpty(name) ? "" : name);
                AccountManager.getAccountDao().update(accountInfo);
                loading.dismiss();

                finish();
            }

            @Override
            public final void onFail(HttpFailure httpFailure) {
                loading.dismiss();

                nameLayout.setError(httpFailure.message);
            }
        });
    }

}
