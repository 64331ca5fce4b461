package com.elrifen.home.model;

import java.util.List;

/**
 * Reply of /v1/modeability: every model's ability record, under one data version.
 */
public class ModelAbilityInfo {
    private String version;
    private List<ModelAbilityBean> abilities;

    public String getVersion() {
        return version;
    }

    public List<ModelAbilityBean> getAbilities() {
        return abilities;
    }
}
