/*
 * Body that pairs a master device id with its sub-device ids, which Gson writes under the keys
 * deviceId and subDeviceIds.
 */
package com.elrifen.home.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SlavesStatusRequest {	
	@SerializedName(value="deviceId")
	private String masterID;
	
	@SerializedName(value="subDeviceIds")
	private List<String> slaves;

	public SlavesStatusRequest(String masterID, List<String> slaves) {
		this.masterID = masterID;
		this.slaves = slaves;
	}

	public String getMasterID() {
		return this.masterID;
	}

	public List<String> getSlaves() {
		return this.slaves;
	}
}
