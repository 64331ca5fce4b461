package com.elrifen.home.model;

import com.elrifen.library.model.TimeZoneDistrictDB;

import java.util.Locale;

/**
 * One row of the gateway time zone list: a cloud district with the offset of its zone.
 */
public class TimeZoneItem {
    private final TimeZoneDistrictDB district;
    private final int tzValue;
    private boolean chosen;

    public TimeZoneItem(TimeZoneDistrictDB district, int tzValue) {
        this.district = district;
        this.tzValue = tzValue;
    }

    public String getName() {
        return district.getTzName();
    }

    public int getTzValue() {
        return tzValue;
    }

    public String getEnglish() {
        return district.getEn();
    }

    /**
     * The district name in the app's language; English when that language has none.
     */
    public String showName() {
        String name;
        switch (Locale.getDefault().getLanguage()) {
            case "zh": name = district.getZh(); break;
            case "ja": name = district.getJp(); break;
            case "de": name = district.getDe(); break;
            case "fr": name = district.getFr(); break;
            case "it": name = district.getIt(); break;
            case "es": name = district.getEs(); break;
            case "pt": name = district.getPt(); break;
            case "ko": name = district.getKo(); break;
            default: name = null; break;
        }
        return name == null || name.isEmpty() ? district.getEn() : name;
    }

    public String showArea() {
        return district.getTzUtc();
    }

    public boolean isChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }
}
