package com.elrifen.library.model;

/**
 * One row of TIME_ZONE_INFO_DB: the version under which the time zone and district rows are
 * stored; TimeZoneInfoDBDao hands each loaded row its session.
 */
public class TimeZoneInfoDB {
    private Long id;
    private String version;

    /**
     * Set by TimeZoneInfoDBDao.attachEntity; stays null for rows not loaded through a session.
     */
    private transient DaoSession daoSession;

    /**
     * Argument order follows the column order read by TimeZoneInfoDBDao.readEntity; a null id
     * lets the insert take the AUTOINCREMENT key.
     */
    public TimeZoneInfoDB(Long id, String version) {
        this.id = id;
        this.version = version;
    }

    public Long getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
