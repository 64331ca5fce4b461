/*
 * Holds one row of the time-zone district table. Each row has a key, a version string, two zone
 * strings and nine per-language text fields. The DAO builds instances from cursor columns in field
 * order and reads them back through the getters when binding statements.
 */
package com.elrifen.library.model;

public class TimeZoneDistrictDB {

    /**
     * Null until the row is inserted. The DAO then writes the database row id back through setId,
     * and it treats a null id as a row that has no key yet.
     */
    private Long id;
    private String version;
    private String tzName;
    private String tzUtc;
    private String en;
    private String zh;
    private String jp;
    private String de;
    private String fr;
    private String it;
    private String es;
    private String pt;
    private String ko;

    /**
     * Full constructor the DAO uses when reading a row. The argument order matches the column
     * order 0 to 12, so a change here must match the DAO's readEntity.
     */
    public TimeZoneDistrictDB(Long id, String version, String tzName, String tzUtc, String en, String zh, String jp, String de, String fr, String it, String es, String pt, String ko) {
        this.id = id;
        this.version = version;
        this.tzName = tzName;
        this.tzUtc = tzUtc;
        this.en = en;
        this.zh = zh;
        this.jp = jp;
        this.de = de;
        this.fr = fr;
        this.it = it;
        this.es = es;
        this.pt = pt;
        this.ko = ko;
    }

    /**
     * Leaves id null, for rows not yet stored, so the database assigns the key when the row is
     * inserted.
     */
    public TimeZoneDistrictDB(String version, String tzName, String tzUtc, String en, String zh, String jp, String de, String fr, String it, String es, String pt, String ko) {
        this.version = version;
        this.tzName = tzName;
        this.tzUtc = tzUtc;
        this.en = en;
        this.zh = zh;
        this.jp = jp;
        this.de = de;
        this.fr = fr;
        this.it = it;
        this.es = es;
        this.pt = pt;
        this.ko = ko;
    }

    /**
     * Empty instance that can be filled field by field through the setters, as the DAO's second
     * readEntity overload does.
     */
    public TimeZoneDistrictDB() {
    }

    public String getDe() {
        return de;
    }

    public String getEn() {
        return en;
    }

    public String getEs() {
        return es;
    }

    public String getFr() {
        return fr;
    }

    public Long getId() {
        return id;
    }

    public String getIt() {
        return it;
    }

    public String getJp() {
        return jp;
    }

    public String getKo() {
        return ko;
    }

    public String getPt() {
        return pt;
    }

    public String getTzName() {
        return tzName;
    }

    public String getTzUtc() {
        return tzUtc;
    }

    public String getVersion() {
        return version;
    }

    public String getZh() {
        return zh;
    }

    public void setDe(String de) {
        this.de = de;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public void setEs(String es) {
        this.es = es;
    }

    public void setFr(String fr) {
        this.fr = fr;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIt(String it) {
        this.it = it;
    }

    public void setJp(String jp) {
        this.jp = jp;
    }

    public void setKo(String ko) {
        this.ko = ko;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public void setTzName(String tzName) {
        this.tzName = tzName;
    }

    public void setTzUtc(String tzUtc) {
        this.tzUtc = tzUtc;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setZh(String zh) {
        this.zh = zh;
    }
}
