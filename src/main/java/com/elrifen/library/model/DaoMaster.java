package com.elrifen.library.model;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the app's greenDAO schema: registers every DAO of this package and creates their
 * tables when the database file is first made.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates the underlying database tables. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        SigninAccountInfoDao.createTable(db, ifNotExists);
        TimeZoneInfoDBDao.createTable(db, ifNotExists);
        TimeZoneBeanDBDao.createTable(db, ifNotExists);
        TimeZoneDistrictDBDao.createTable(db, ifNotExists);
        ModelAbilityDBDao.createTable(db, ifNotExists);
        ModelAbilityInfoDBDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(SigninAccountInfoDao.class);
        registerDaoClass(TimeZoneInfoDBDao.class);
        registerDaoClass(TimeZoneBeanDBDao.class);
        registerDaoClass(TimeZoneDistrictDBDao.class);
        registerDaoClass(ModelAbilityDBDao.class);
        registerDaoClass(ModelAbilityInfoDBDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates all tables when the database file is new; there is only schema version 1, so no
     * upgrade step exists.
     */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }
}
