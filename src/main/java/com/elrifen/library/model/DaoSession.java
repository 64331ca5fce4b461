package com.elrifen.library.model;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * One DAO per entity of the schema, each working on its own copy of the master's DaoConfig.
 */
public class DaoSession extends AbstractDaoSession {
    private final SigninAccountInfoDao signinAccountInfoDao;
    private final TimeZoneInfoDBDao timeZoneInfoDBDao;
    private final TimeZoneBeanDBDao timeZoneBeanDBDao;
    private final TimeZoneDistrictDBDao timeZoneDistrictDBDao;
    private final ModelAbilityDBDao modelAbilityDBDao;
    private final ModelAbilityInfoDBDao modelAbilityInfoDBDao;

    public DaoSession(Database db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        signinAccountInfoDao = new SigninAccountInfoDao(config(daoConfigMap, SigninAccountInfoDao.class, type), this);
        timeZoneInfoDBDao = new TimeZoneInfoDBDao(config(daoConfigMap, TimeZoneInfoDBDao.class, type), this);
        timeZoneBeanDBDao = new TimeZoneBeanDBDao(config(daoConfigMap, TimeZoneBeanDBDao.class, type), this);
        timeZoneDistrictDBDao = new TimeZoneDistrictDBDao(config(daoConfigMap, TimeZoneDistrictDBDao.class, type), this);
        modelAbilityDBDao = new ModelAbilityDBDao(config(daoConfigMap, ModelAbilityDBDao.class, type), this);
        modelAbilityInfoDBDao = new ModelAbilityInfoDBDao(config(daoConfigMap, ModelAbilityInfoDBDao.class, type), this);
        registerDao(SigninAccountInfo.class, signinAccountInfoDao);
        registerDao(TimeZoneInfoDB.class, timeZoneInfoDBDao);
        registerDao(TimeZoneBeanDB.class, timeZoneBeanDBDao);
        registerDao(TimeZoneDistrictDB.class, timeZoneDistrictDBDao);
        registerDao(ModelAbilityDB.class, modelAbilityDBDao);
        registerDao(ModelAbilityInfoDB.class, modelAbilityInfoDBDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
            Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public SigninAccountInfoDao getSigninAccountInfoDao() {
        return signinAccountInfoDao;
    }

    public TimeZoneInfoDBDao getTimeZoneInfoDBDao() {
        return timeZoneInfoDBDao;
    }

    public TimeZoneBeanDBDao getTimeZoneBeanDBDao() {
        return timeZoneBeanDBDao;
    }

    public TimeZoneDistrictDBDao getTimeZoneDistrictDBDao() {
        return timeZoneDistrictDBDao;
    }

    public ModelAbilityDBDao getModelAbilityDBDao() {
        return modelAbilityDBDao;
    }

    public ModelAbilityInfoDBDao getModelAbilityInfoDBDao() {
        return modelAbilityInfoDBDao;
    }
}
