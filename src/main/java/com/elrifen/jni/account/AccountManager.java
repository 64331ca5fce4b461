package com.elrifen.jni.account;

import android.text.TextUtils;

import com.elrifen.home.model.SigninBean;
import com.elrifen.jni.database.AlfredDb;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.util.CommonUtils;
import com.elrifen.library.model.SigninAccountInfo;
import com.elrifen.library.model.SigninAccountInfoDao;

/**
 * The signed-in account is the SIGNIN_ACCOUNT_INFO row marked recent (SigninCompletion keeps only
 * one). Its tokens and its pattern-lock config are stored encrypted with the row's salt.
 */
public final class AccountManager {
    public static volatile AccountManager instance;

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    public static SigninAccountInfoDao getAccountDao() {
        return AlfredDb.getInstance().getDatabase(ApiHolder.context).getSigninAccountInfoDao();
    }

    /**
     * Null when no account has signed in on this device or it was deleted by signOut; a logged
     * out account is still returned, without tokens.
     */
    public static SigninAccountInfo getSigninInfo() {
        return getAccountDao().queryBuilder().where(SigninAccountInfoDao.Properties.IsRecent.eq(true)).unique();
    }

    public static SigninAccountInfo getSigninAccountInfo() {
        return getSigninInfo();
    }

    /**
     * The account's mail, which is its user name and its id; null without an account.
     */
    public static String getUserName() {
        SigninAccountInfo info = getSigninInfo();
        return info == null ? null : info.getMail();
    }

    public static String getUser() {
        return getUserName();
    }

    public static String getMail() {
        return getUserName();
    }

    public static String getAccount() {
        return getUserName();
    }

    public static String getAccountName() {
        return getUserName();
    }

    public static String getAccountId() {
        return getUserName();
    }

    public static String getAccountKey() {
        return getUserName();
    }

    /**
     * Stored as the text "true" or "false".
     */
    public static boolean isPushEnabled() {
        SigninAccountInfo info = getSigninInfo();
        return info != null && "true".equals(info.getPushEnable());
    }

    public static String getAccessToken() {
        SigninAccountInfo info = getSigninInfo();
        return info == null ? null : decrypt(info.getAccessToken(), info.getSalt());
    }

    public static String getRefreshToken() {
        SigninAccountInfo info = getSigninInfo();
        return info == null ? null : decrypt(info.getRefreshToken(), info.getSalt());
    }

    /**
     * Reverses CommonUtils.encryptWithSalt; a token cleared by logout stays empty.
     */
    private static String decrypt(String value, String salt) {
        return TextUtils.isEmpty(value) ? value : ApiHolder.deriveSignKey(value, salt);
    }

    /**
     * Stores a refreshed sign-in in the account, encrypted and with absolute expiry seconds as at
     * sign-in (SigninCompletion).
     */
    public static void saveSignin(SigninBean data) {
        SigninAccountInfo info = getSigninInfo();
        if (info == null) {
            return;
        }
        String salt = info.getSalt();
        info.setAccessToken(CommonUtils.encryptWithSalt(data.accessToken, salt));
        info.setRefreshToken(CommonUtils.encryptWithSalt(data.refreshToken, salt));
        info.setSignToken(CommonUtils.encryptWithSalt(data.signToken, salt));
        info.setScope(data.scope);
        info.setTokenType(data.tokenType);
        info.setAccessExpiresIn((System.currentTimeMillis() / 1000) + data.accessExpiresIn);
        info.setRefreshExpiresIn((System.currentTimeMillis() / 1000) + data.refreshExpiresIn);
        getAccountDao().update(info);
    }

    /**
     * Stores the account's pattern-lock config JSON in its gesture field, encrypted with its salt
     * as SigninCompletion stores the first one.
     */
    public static void saveConfig(String json) {
        SigninAccountInfo info = getSigninInfo();
        if (info != null) {
            info.setGesture(CommonUtils.encryptWithSalt(json, info.getSalt()));
            getAccountDao().update(info);
        }
    }

    public static void savePatternLock(String json) {
        saveConfig(json);
    }
}
