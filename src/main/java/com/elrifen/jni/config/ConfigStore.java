package com.elrifen.jni.config;

import android.text.TextUtils;

import com.elrifen.jni.account.AccountManager;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.library.model.SigninAccountInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Pattern-lock settings of the signed-in account. They are kept as JSON in the account's
 * encrypted gesture field (AccountManager.savePatternLock).
 */
public final class ConfigStore {
    public static volatile ConfigStore instance;

    public final Gson gson = new Gson();

    public static ConfigStore getInstance() {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null) {
                    instance = new ConfigStore();
                }
            }
        }
        return instance;
    }

    /**
     * The stored settings of one account.
     */
    public static final class PatternConfig {
        public List<Integer> pattern = new ArrayList<>();
        public int retryCount = 5;
        public boolean enabled;
        /** Entries to the main screen left before a manual sign-in is needed. */
        public int activeState;
    }

    public String getDefaultJson() {
        return gson.toJson(new PatternConfig());
    }

    /**
     * The settings of the signed-in account, which accountKey names; null when there is none.
     */
    public PatternConfig getConfig(String accountKey) {
        SigninAccountInfo info = AccountManager.getSigninInfo();
        if (info == null || TextUtils.isEmpty(info.getGesture())) {
            return null;
        }
        try {
            return gson.fromJson(ApiHolder.deriveSignKey(info.getGesture(), info.getSalt()), PatternConfig.class);
        } catch (Exception e) {
            return null;
        }
    }

    private PatternConfig current() {
        return getConfig(AccountManager.getAccountKey());
    }

    public int getTtl() {
        PatternConfig config = current();
        return config == null ? 0 : config.activeState;
    }

    public boolean isPatternLockEnabled() {
        PatternConfig config = current();
        return config != null && config.enabled;
    }

    public void setPatternLockEnabled(boolean enabled) {
        PatternConfig config = current();
        if (config != null) {
            config.enabled = enabled;
            AccountManager.savePatternLock(gson.toJson(config));
        }
    }

    public boolean hasPattern() {
        PatternConfig config = current();
        return config != null && config.pattern != null && !config.pattern.isEmpty();
    }

    public boolean shouldShowPattern() {
        return isPatternLockEnabled() && hasPattern();
    }

    /**
     * A match restores the full retry count.
     */
    public boolean checkPattern(List<Integer> ids) {
        PatternConfig config = current();
        if (config == null || config.pattern == null || !config.pattern.equals(ids)) {
            return false;
        }
        config.retryCount = 5;
        AccountManager.savePatternLock(gson.toJson(config));
        return true;
    }

    /**
     * Uses up one retry and returns how many are left.
     */
    public int decreaseRetryCount() {
        PatternConfig config = current();
        if (config == null) {
            return 0;
        }
        config.retryCount--;
        AccountManager.savePatternLock(gson.toJson(config));
        return config.retryCount;
    }
}
