/*
 * Holds one time zone entry as mutable fields that TimeZoneBeanDBDao maps to a row of
 * TIME_ZONE_BEAN_DB; version is the value the DAO's relation query filters on to pick entries.
 */
package com.elrifen.library.model;

public class TimeZoneBeanDB {
    /**
     * Null until the DAO assigns the generated row id after an insert.
     */
    private Long id;

    private String version;
    private String tzName;
    private String tzUTC;
    private String tzGMT;
    /**
     * Primitive int, so it defaults to 0 and is always written to its NOT NULL column.
     */
    private int tzValue;
    private String tzString;

    public Long getId() {
        return id;
    }

    public String getTzGMT() {
        return tzGMT;
    }

    public String getTzName() {
        return tzName;
    }

    public String getTzString() {
        return tzString;
    }

    public String getTzUTC() {
        return tzUTC;
    }

    public int getTzValue() {
        return tzValue;
    }

    public String getVersion() {
        return version;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setTzGMT(String tzGMT) {
        this.tzGMT = tzGMT;
    }

    public void setTzName(String tzName) {
        this.tzName = tzName;
    }

    public void setTzString(String tzString) {
        this.tzString = tzString;
    }

    public void setTzUTC(String tzUTC) {
        this.tzUTC = tzUTC;
    }

    public void setTzValue(int tzValue) {
        this.tzValue = tzValue;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Leaves id null, so inserting an instance built here lets SQLite pick the key.
     */
    public TimeZoneBeanDB(String version, String tzName, String tzUTC, String tzGMT,
            int tzValue, String tzString) {
        super();
        this.version = version;
        this.tzName = tzName;
        this.tzUTC = tzUTC;
        this.tzGMT = tzGMT;
        this.tzValue = tzValue;
        this.tzString = tzString;
    }

    /**
     * Parameter order follows the table's column order, which the DAO's readEntity passes by
     * position.
     */
    public TimeZoneBeanDB(Long id, String version, String tzName, String tzUTC, String tzGMT,
            int tzValue, String tzString) {
        this.id = id;
        this.version = version;
        this.tzName = tzName;
        this.tzUTC = tzUTC;
        this.tzGMT = tzGMT;
        this.tzValue = tzValue;
        this.tzString = tzString;
    }

    public TimeZoneBeanDB() {
    }

}
