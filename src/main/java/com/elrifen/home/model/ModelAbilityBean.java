package com.elrifen.home.model;

import com.google.gson.annotations.SerializedName;

/**
 * One model's record: its names, the image resource to download and the record's version. The
 * model keys are the cloud's device keys, as in KdsLockBean.
 */
public class ModelAbilityBean {
    @SerializedName("mode")
    private String model;
    @SerializedName("imode")
    private String developModel;
    @SerializedName("umode")
    private String updateModel;
    private String resURL;
    private String version;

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

    public String getVersion() {
        return version;
    }
}
