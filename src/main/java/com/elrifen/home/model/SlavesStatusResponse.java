/*
 * Gson target: the JSON "value" array is read into a list of MasterStatus entries.
 */
package com.elrifen.home.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SlavesStatusResponse {
	@SerializedName(value="value")
	private List<MasterStatus> masters;	

	public List<MasterStatus> getMasters() {
		return this.masters;
	}
}
