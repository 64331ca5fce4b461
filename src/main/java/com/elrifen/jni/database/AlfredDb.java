package com.elrifen.jni.database;

import android.content.Context;

import com.elrifen.library.model.DaoMaster;
import com.elrifen.library.model.DaoSession;

/**
 * Process-wide holder of the app database: the file is opened and its tables created on the first
 * getDatabase call, and every caller then shares the one greenDAO session.
 */
public final class AlfredDb {
    public static volatile AlfredDb instance;
    public DaoSession session;

    public static AlfredDb getInstance() {
        if (instance == null) {
            synchronized (AlfredDb.class) {
                if (instance == null) {
                    instance = new AlfredDb();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first call's context is used, to open "alfred.db"; pass an application context.
     */
    public synchronized DaoSession getDatabase(Context context) {
        if (session == null) {
            session = new DaoMaster(new DaoMaster.OpenHelper(context, "alfred.db").getWritableDb()).newSession();
        }
        return session;
    }
}
