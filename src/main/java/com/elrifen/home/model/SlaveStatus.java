package com.elrifen.home.model;

import com.google.gson.annotations.SerializedName;

public class SlaveStatus {
	@SerializedName(value="deviceId")
	private String slaveID;
	
	// Malfunction flag, 0 means normal
	@SerializedName(value="malfunction")
	private int failure;
	
	@SerializedName(value="lockStatus")	
	private int lockStatus;
	
	// Network status, 2 means online
	@SerializedName(value="onlineStatus")
	private int onlineStatus;

	// Maps the server's lock status onto the app's lock state codes
	public int getLockStatus() {
		// Server lock status 1 becomes app code 2; every other value, including an absent field
		// read as 0, becomes 3.
		if (this.lockStatus == 1) {
			return 2;
		} else {
			return 3;
		}
	}

	public int getOnlineStatus() {
		return this.onlineStatus;
	}
	
	public String getSlaveID() {
		return this.slaveID;
	}
	
	public boolean isFailure() {		
		// Any nonzero malfunction value counts as a failure.
		return this.failure != 0;
	}

	public boolean isOnline() {
		// Only 2 counts as online; getOnlineStatus gives the raw code.
		return this.onlineStatus == 2;
	}
}
