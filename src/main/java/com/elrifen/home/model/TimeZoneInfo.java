package com.elrifen.home.model;

import com.elrifen.library.model.TimeZoneBeanDB;
import com.elrifen.library.model.TimeZoneDistrictDB;

import java.util.List;

/**
 * Reply of /v1/timezones: the zone list and the district list of one data version.
 */
public class TimeZoneInfo {
    private String version;
    private List<TimeZoneBeanDB> timeZones;
    private List<TimeZoneDistrictDB> districts;

    public String getVersion() {
        return version;
    }

    public List<TimeZoneBeanDB> getTimeZones() {
        return timeZones;
    }

    public List<TimeZoneDistrictDB> getDistricts() {
        return districts;
    }
}
