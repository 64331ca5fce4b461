/*
 * Keeps one shared AccountStore that wraps the private "ACCOUNT" shared preferences. getInstance
 * looks it up in the static instances map under "ACCOUNT". If it is absent, it checks again under
 * the class lock before creating and storing it, so concurrent first calls make a single instance.
 */
package com.elrifen.jni.util;

import android.content.SharedPreferences;
import android.util.ArrayMap;

import com.elrifen.jni.splash.SplashActivity;

public final class AccountStore {

    //////
    // <editor-fold defaultstate="collapsed" desc="Constructors">
    // =============================================================================================================
    // =============================================================================================================

    public static final ArrayMap instances = new ArrayMap();
    public final  SharedPreferences prefs;

    /**
     * The context is used only on the first call; later calls return the stored instance and
     * ignore it.
     */
    public static AccountStore getInstance(SplashActivity context) {
        AccountStore st = (AccountStore)instances.get("ACCOUNT");
        if(st == null){
            synchronized(AccountStore.class) {
                st = (AccountStore)instances.get("ACCOUNT");
                if(st == null) {
                    st = new AccountStore(context);
                    instances.put("ACCOUNT", st);
                }
            }
        }
        return st;
    }
    public AccountStore(SplashActivity context){
        this.prefs = context.getSharedPreferences("ACCOUNT", SplashActivity.MODE_PRIVATE);
    }

    // =============================================================================================================
    // =============================================================================================================
    // </editor-fold>
}
