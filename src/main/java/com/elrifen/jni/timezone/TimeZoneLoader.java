package com.elrifen.jni.timezone;

import android.text.TextUtils;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.model.TimeZoneInfo;
import com.elrifen.jni.database.AlfredDb;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.library.model.DaoSession;
import com.elrifen.library.model.TimeZoneBeanDB;
import com.elrifen.library.model.TimeZoneDistrictDB;
import com.elrifen.library.model.TimeZoneInfoDB;

import java.util.List;

/**
 * Process-wide singleton that mirrors the cloud time zones (/v1/timezones) into the local
 * database: TimezoneThread keeps the zones and the version row, TimezoneListThread the district
 * list. Each asks with the version its own rows carry, so a failed run is retried next start.
 */
public final class TimeZoneLoader extends BaseTaskObject {
    public static volatile TimeZoneLoader instance;
    public final DaoSession session = AlfredDb.getInstance().getDatabase(ApiHolder.context);
    public Thread timezoneThread;
    public Thread timezoneListThread;

    public static TimeZoneLoader getInstance() {
        if (instance == null) {
            synchronized (TimeZoneLoader.class) {
                if (instance == null) {
                    instance = new TimeZoneLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the cloud time zones when their version differs from the local one; null when the
     * fetch failed or nothing changed. An empty local version asks for the full list.
     */
    public final TimeZoneInfo fetchNewer(String version) {
        trace("Current local time zone version is \"%s\"", version);
        TimeZoneInfo info = ApiHolder.configApi.getTimeZone(version);
        if (info == null) {
            error("Fetch time zones from cloud failed!!!");
            return null;
        }
        if (TextUtils.equals(info.getVersion(), version)) {
            trace("Time zones are already the latest version in local");
            return null;
        }
        return info;
    }

    /**
     * Replaces the stored zones, and the version row they belong to, in one transaction.
     */
    public final class TimezoneThread extends Thread {
        @Override
        public final void run() {
            try {
                List<TimeZoneBeanDB> local = session.getTimeZoneBeanDBDao().queryBuilder().limit(1).list();
                final TimeZoneInfo info = fetchNewer(local.isEmpty() ? "" : local.get(0).getVersion());
                if (info != null) {
                    for (TimeZoneBeanDB zone : info.getTimeZones()) {
                        zone.setVersion(info.getVersion());
                    }
                    session.runInTx(() -> {
                        session.getTimeZoneBeanDBDao().deleteAll();
                        session.getTimeZoneBeanDBDao().insertInTx(info.getTimeZones());
                        session.getTimeZoneInfoDBDao().deleteAll();
                        session.getTimeZoneInfoDBDao().insert(new TimeZoneInfoDB(null, info.getVersion()));
                    });
                    trace("Stored %d time zones of version \"%s\"", info.getTimeZones().size(), info.getVersion());
                }
            } catch (Exception e) {
                error("Update time zones failed: %s", e.getMessage());
            }
        }
    }

    /**
     * Replaces the stored district list in one transaction.
     */
    public final class TimezoneListThread extends Thread {
        @Override
        public final void run() {
            try {
                List<TimeZoneDistrictDB> local = session.getTimeZoneDistrictDBDao().queryBuilder().limit(1).list();
                final TimeZoneInfo info = fetchNewer(local.isEmpty() ? "" : local.get(0).getVersion());
                if (info != null) {
                    for (TimeZoneDistrictDB district : info.getDistricts()) {
                        district.setVersion(info.getVersion());
                    }
                    session.runInTx(() -> {
                        session.getTimeZoneDistrictDBDao().deleteAll();
                        session.getTimeZoneDistrictDBDao().insertInTx(info.getDistricts());
                    });
                    trace("Stored %d time zone districts of version \"%s\"", info.getDistricts().size(), info.getVersion());
                }
            } catch (Exception e) {
                error("Update time zone districts failed: %s", e.getMessage());
            }
        }
    }
}
