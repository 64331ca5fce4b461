/*
 * Completion step of the sign-in chain that stores the account before reporting. On success it
 * finds or creates the row for the mail address and clears the previous recent account. It then
 * encrypts the password and tokens with a per-account salt and inserts or updates the row. On
 * failure nothing is stored; either way one CallbackTask is posted for the handler.
 */
package com.elrifen.jni.cloudapi;

import android.util.Base64;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.model.SigninBean;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.config.ConfigStore;
import com.elrifen.jni.tasks.CallbackTask;
import com.elrifen.jni.util.CommonUtils;
import com.elrifen.library.model.SigninAccountInfo;
import com.elrifen.library.model.SigninAccountInfoDao;

import java.security.SecureRandom;

import java9.util.function.BiConsumer;

/**
 * Completion callback of the sign-in chain (mode 0, the only mode used): stores the account and
 * its tokens, then reports to the handler.
 */
public final class SigninCompletion implements BiConsumer {
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;

    public SigninCompletion(Object first, Object second, Object third, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void accept(Object t, Object u) {
        int mode = this.mode;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        // Only case 0 has a body; any other mode neither stores nor reports.
        switch (mode) {
            case 0: {
                String accountId = (String) first;
                // Despite its name, this holds the password exactly as passed to signInAsync.
                String passwordHash = (String) second;
                ResponseHandler handler = (ResponseHandler) third;
                SigninBean data = (SigninBean) t;
                Throwable tr = (Throwable) u;
                // data is null when any step of the chain threw; the database is then left
                // untouched and only the error is reported.
                if (data != null) {
                    // Look up a stored account with the same mail address
                    // The query is built against the stored mail address, so an existing row for
                    // this account is updated instead of a second one being inserted.
                    SigninAccountInfo accountInfo = ApiHolder.getAccountDao().queryBuilder()
                            .where(SigninAccountInfoDao.Properties.Mail.eq(accountId)).unique();
                    boolean isNewUser = false;
                    if (accountInfo == null) {
                        accountInfo = new SigninAccountInfo();
                        isNewUser = true;
                    }
                    accountInfo.setMail(accountId);
                    // The previous recent account is logged out and saved with its flag cleared
                    // before this one is marked recent below.
                    SigninAccountInfo recentAccount = ApiHolder.getRecentAccount();
                    if (recentAccount != null) {
                        recentAccount.logout();
                        recentAccount.setIsRecent(false);
                        ApiHolder.getAccountDao().update(recentAccount);
                    }
                    String salt = "";
                    String credential = "";
                    // A new account gets a fresh 24-byte random salt, which is 32 characters in
                    // Base64 with no padding or line breaks, and a gesture value built from the
                    // default config. An existing account keeps its stored salt and gesture, so
                    // the gesture, already encrypted with that salt, stays consistent.
                    if (isNewUser) {
                        SecureRandom secureRandom = new SecureRandom();
                        byte[] saltBytes = new byte[24];
                        secureRandom.nextBytes(saltBytes);
                        salt = Base64.encodeToString(saltBytes, 2);
                        credential = CommonUtils.encryptWithSalt(ConfigStore.getInstance().getDefaultJson(), salt);
                    } else {
                        salt = accountInfo.getSalt();
                        credential = accountInfo.getGesture();
                    }
                    // The password and tokens are encrypted again with the account's salt on every
                    // sign-in, replacing the stored values.
                    String passwordKey = CommonUtils.encryptWithSalt(passwordHash, salt);
                    String accessToken = CommonUtils.encryptWithSalt(data.accessToken, salt);
                    String refreshToken = CommonUtils.encryptWithSalt(data.refreshToken, salt);
                    String signToken = CommonUtils.encryptWithSalt(data.signToken, salt);
                    accountInfo.setAlias(data.alias);
                    accountInfo.setAccessToken(accessToken);
                    accountInfo.setRefreshToken(refreshToken);
                    accountInfo.setSignToken(signToken);
                    accountInfo.setScope(data.scope);
                    accountInfo.setTokenType(data.tokenType);
                    // Expiries are stored as absolute epoch seconds: a sign-in at 1000 s with
                    // accessExpiresIn 3600 stores 4600.
                    accountInfo.setAccessExpiresIn((System.currentTimeMillis() / 1000) + data.accessExpiresIn);
                    accountInfo.setRefreshExpiresIn((System.currentTimeMillis() / 1000) + data.refreshExpiresIn);
                    accountInfo.setIsRecent(true);
                    accountInfo.setPassword(passwordKey);
                    accountInfo.setGesture(credential);
                    accountInfo.setSalt(salt);
                    // Only 1 maps to "true"; 0 or any other value is stored as "false".
                    accountInfo.setPushEnable(data.pushEnable == 1 ? "true" : "false");
                    SigninAccountInfoDao accountDao = ApiHolder.getAccountDao();
                    if (isNewUser) {
                        accountDao.insert(accountInfo);
                    } else {
                        accountDao.update(accountInfo);
                    }
                }
                // Reached on both success and failure; data and tr go together to the handler.
                BaseTaskObject.postTask(new CallbackTask(data, handler, tr, 1));
                return;
            }
        }
    }

}
