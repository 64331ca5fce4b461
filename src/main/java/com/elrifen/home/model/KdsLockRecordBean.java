/*
 * Gson target for one page of lock logs: the records under "logs" and the "lasttime" value
 * returned beside them.
 */
package com.elrifen.home.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KdsLockRecordBean {
	@SerializedName("lasttime")
	private long lastTime;
	@SerializedName("logs")
	private List<KdsLockRecord> records;

	public long getLastTime() {
		return lastTime;
	}

	public List<KdsLockRecord> getRecords() {
		return records;
	}
	
	public void setRecords(List<KdsLockRecord> records) {
		this.records = records;
	}
}
