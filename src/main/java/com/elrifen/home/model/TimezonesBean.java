/*
 * Gson target that holds the list read from the "timeZones" array.
 */
package com.elrifen.home.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TimezonesBean {

	@SerializedName(value = "timeZones")
	private List<TimezoneInfo> timezones;

	public List<TimezoneInfo> getTimezones() {
		return timezones;
	}
}
