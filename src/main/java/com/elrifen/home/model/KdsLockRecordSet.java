/*
 * Keeps lock records sorted and deduplicated by KdsLockRecord.compareTo. addRecords drops records
 * with no action text or an out-of-range time and adds the rest. It returns only the records that
 * were not already present and flags them with isNew.
 */
package com.elrifen.home.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

public class KdsLockRecordSet extends TreeSet<KdsLockRecord> {
	private static final long serialVersionUID = -7752934107524792488L;
	public static final int CLOUD_INQUIRY_LIMIT = 20;

	public List<KdsLockRecord> addRecords(Collection<KdsLockRecord> records) {
		return this.addRecords(records, true);
	}

	public List<KdsLockRecord> addRecords(Collection<KdsLockRecord> records, boolean isNew) {
		List<KdsLockRecord> newest = new ArrayList<>();
		for (KdsLockRecord record : records) {
			if (illegalItem(record)) {
				continue;
			}
			// add returns false when compareTo finds an equal record. Such duplicates keep their
			// existing flag and are left out of the returned list.
			if (this.add(record)) {
				record.setNew(isNew);
				newest.add(record);
			}
		}
		return newest;
	}

	private boolean illegalItem(KdsLockRecord record) {
		if (TextUtils.isEmpty(record.showAction())) {
			return true;
		} else if (this.isIllegalTime(record.getTime() * 1000L)) {
			return true;
		}
		return false;
	}

	// Rejects times before 2018-01-01 UTC or more than one day in the future
	private boolean isIllegalTime(long time) {
		return time < 1514764800000L || time > System.currentTimeMillis() + 86400000L;
	}
}
