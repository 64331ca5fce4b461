package com.elrifen.library.model;

/**
 * One row per vendor in MODEL_ABILITY_INFO_DB: the version of the model-ability list last stored.
 */
public class ModelAbilityInfoDB {
    private Long id;
    private String vendor;
    private String version;

    /**
     * Argument order follows the column order read by ModelAbilityInfoDBDao.readEntity.
     */
    public ModelAbilityInfoDB(Long id, String vendor, String version) {
        this.id = id;
        this.vendor = vendor;
        this.version = version;
    }

    /**
     * Leaves id null, so inserting this instance lets the database assign the key.
     */
    public ModelAbilityInfoDB(String vendor, String version) {
        this(null, vendor, version);
    }

    public Long getId() {
        return id;
    }

    public String getVendor() {
        return vendor;
    }

    public String getVersion() {
        return version;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
