package com.elrifen.library.model;

/**
 * One device model of a vendor in MODEL_ABILITY_DB: its product, develop and update model names,
 * the picture's URL and cached file name, and the version it was stored at.
 */
public class ModelAbilityDB {
    private Long id;
    private String vendor;
    private String model;
    private String developModel;
    private String updateModel;
    private String resURL;
    /**
     * File name under cache/model, derived from resURL.
     */
    private String resFile;
    private String version;

    /**
     * Argument order follows the column order read by ModelAbilityDBDao.readEntity.
     */
    public ModelAbilityDB(Long id, String vendor, String model, String developModel,
            String updateModel, String resURL, String resFile, String version) {
        this.id = id;
        this.vendor = vendor;
        this.model = model;
        this.developModel = developModel;
        this.updateModel = updateModel;
        this.resURL = resURL;
        this.resFile = resFile;
        this.version = version;
    }

    /**
     * Leaves id null, so inserting this instance lets the database assign the key.
     */
    public ModelAbilityDB(String vendor, String model, String developModel, String updateModel,
            String resURL, String resFile, String version) {
        this(null, vendor, model, developModel, updateModel, resURL, resFile, version);
    }

    public Long getId() {
        return id;
    }

    public String getVendor() {
        return vendor;
    }

    public String getModel() {
        return model;
    }

    public String getDevelopModel() {
        return developModel;
    }

    public String getUpdateModel() {
        return updateModel;
    }

    public String getResURL() {
        return resURL;
    }

    public String getResFile() {
        return resFile;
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

    public void setModel(String model) {
        this.model = model;
    }

    public void setDevelopModel(String developModel) {
        this.developModel = developModel;
    }

    public void setUpdateModel(String updateModel) {
        this.updateModel = updateModel;
    }

    public void setResURL(String resURL) {
        this.resURL = resURL;
    }

    public void setResFile(String resFile) {
        this.resFile = resFile;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
