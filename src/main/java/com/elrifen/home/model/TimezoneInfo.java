/*
 * Holds one time zone entry read by Gson. It carries a display label for each language code, the
 * tzGmt and tzName strings and an integer tzValue. The chosen field holds selection state that
 * callers set through setChosen and read through isChosen. Its @Expose flags mark it as neither
 * serialized nor deserialized, but Gson applies them only when built with
 * excludeFieldsWithoutExposeAnnotation.
 */
package com.elrifen.home.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TimezoneInfo {
    @SerializedName(value = "ar")
    private String ar;
    @SerializedName(value = "fr")
    private String fr;
    @SerializedName(value = "pt")
    private String pt;
    @SerializedName(value = "zh")
    private String zh;
    @SerializedName(value = "ja")
    private String ja;
    @SerializedName(value = "de")
    private String de;
    @SerializedName(value = "en")
    private String en;
    @SerializedName(value = "tzGmt")
    private String gmt;
    @SerializedName(value = "ko")
    private String ko;
    @SerializedName(value = "es")
    private String es;
    @SerializedName(value = "tzName")
    private String name;
    @SerializedName(value = "tzValue")
    private int value;

    @Expose(serialize = false, deserialize = false)
    private boolean chosen;

    public String getAr() {
        return ar;
    }

    public String getFr() {
        return fr;
    }

    public String getPt() {
        return pt;
    }

    public String getZh() {
        return zh;
    }

    public String getJa() {
        return ja;
    }

    public String getDe() {
        return de;
    }

    public String getEn() {
        return en;
    }

    public String getGMT() {
        return gmt;
    }

    public String getKo() {
        return ko;
    }

    public String getEs() {
        return es;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public boolean isChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }

    /**
     * Returns the English label, so an entry whose JSON lacks "en" shows as null.
     */
    public String show() {
        return getEn();
    }
}
