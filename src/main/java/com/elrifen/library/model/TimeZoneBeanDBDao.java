/*
 * Maps TimeZoneBeanDB to the TIME_ZONE_BEAN_DB SQLite table for greenDAO, keyed by the Long id.
 * Property n sits in statement slot n + 1 when binding and in cursor column offset + n when
 * reading, and createTable keeps the columns in that order. Besides the per-row mapping, the class
 * holds one lazily built query, cached and reused across calls, that lists every entry with a
 * given version for the to-many relation.
 */
package com.elrifen.library.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class TimeZoneBeanDBDao extends AbstractDao<TimeZoneBeanDB, Long> {
    /**
     * Ordinals 0 to 6 must follow the column order in createTable and the seven-argument
     * constructor.
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Version = new Property(1, String.class, "version", false,
                "VERSION");
        public static final Property TzName = new Property(2, String.class, "tzName", false,
                "TZ_NAME");
        public static final Property TzUTC = new Property(3, String.class, "tzUTC", false, "TZ_UTC");
        public static final Property TzGMT = new Property(4, String.class, "tzGMT", false, "TZ_GMT");
        public static final Property TzValue = new Property(5, int.class, "tzValue", false,
                "TZ_VALUE");
        public static final Property TzString = new Property(6, String.class, "tzString", false,
                "TZ_STRING");
    }

    public static final String TABLENAME = "TIME_ZONE_BEAN_DB";

    public TimeZoneBeanDBDao(DaoConfig config) {
        super(config);
    }

    public TimeZoneBeanDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TZ_NAME is UNIQUE, so a second entry with the same non-null name is rejected even under
        // another version; VERSION carries no constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"TIME_ZONE_BEAN_DB\" (" + // 
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"VERSION\" TEXT," + // 1: version
                "\"TZ_NAME\" TEXT UNIQUE ," + // 2: tzName
                "\"TZ_UTC\" TEXT," + // 3: tzUTC
                "\"TZ_GMT\" TEXT," + // 4: tzGMT
                "\"TZ_VALUE\" INTEGER NOT NULL ," + // 5: tzValue
                "\"TZ_STRING\" TEXT);"); // 6: tzString
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, TimeZoneBeanDB entity) {
        // Clearing first turns every slot skipped below into NULL, rather than a value left on
        // this reused statement by the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(2, version);
        }

        String tzName = entity.getTzName();
        if (tzName != null) {
            stmt.bindString(3, tzName);
        }

        String tzUTC = entity.getTzUTC();
        if (tzUTC != null) {
            stmt.bindString(4, tzUTC);
        }

        String tzGMT = entity.getTzGMT();
        if (tzGMT != null) {
            stmt.bindString(5, tzGMT);
        }
        // tzValue is bound as a long into slot 6 even though it is an int; a zero is written as 0,
        // not NULL.
        stmt.bindLong(6, entity.getTzValue());

        String tzString = entity.getTzString();
        if (tzString != null) {
            stmt.bindString(7, tzString);
        }
    }

    /**
     * Same slots as the SQLiteStatement overload; both must change together.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, TimeZoneBeanDB entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(2, version);
        }

        String tzName = entity.getTzName();
        if (tzName != null) {
            stmt.bindString(3, tzName);
        }

        String tzUTC = entity.getTzUTC();
        if (tzUTC != null) {
            stmt.bindString(4, tzUTC);
        }

        String tzGMT = entity.getTzGMT();
        if (tzGMT != null) {
            stmt.bindString(5, tzGMT);
        }
        stmt.bindLong(6, entity.getTzValue());

        String tzString = entity.getTzString();
        if (tzString != null) {
            stmt.bindString(7, tzString);
        }
    }

    @Override
    public Long getKey(TimeZoneBeanDB entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Reads property n from column offset + n; tzValue is the only column read without an isNull
     * check, matching its NOT NULL constraint.
     */
    @Override
    public TimeZoneBeanDB readEntity(Cursor cursor, int offset) {
        TimeZoneBeanDB entity = new TimeZoneBeanDB( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // version
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // tzName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // tzUTC
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // tzGMT
                cursor.getInt(offset + 5), // tzValue
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // tzString
        );
        return entity;
    }

    /**
     * Overwrites all seven fields of an existing instance, setting fields to null where their
     * columns are NULL.
     */
    @Override
    public void readEntity(Cursor cursor, TimeZoneBeanDB entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVersion(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTzName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTzUTC(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTzGMT(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTzValue(cursor.getInt(offset + 5));
        entity.setTzString(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    /**
     * Copies the new row id into the entity so it can later be updated or deleted as that row.
     */
    @Override
    public final Long updateKeyAfterInsert(TimeZoneBeanDB entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(TimeZoneBeanDB entity) {
        // A null id is the only case treated as not yet stored.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIME_ZONE_BEAN_DB\"";
        db.execSQL(sql);
    }

    /** Internal query to resolve the "timeZoneBeans" to-many relationship of TimeZoneInfoDB. */
    public List<TimeZoneBeanDB> _queryTimeZoneInfoDB_TimeZoneBeans(String version) {
        // The query is built once under this lock and cached in the field below; eq(null) only
        // creates placeholder parameter 0, which each call fills in.
        synchronized (this) {
            if (timeZoneInfoDB_TimeZoneBeansQuery == null) {
                QueryBuilder<TimeZoneBeanDB> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Version.eq(null));
                timeZoneInfoDB_TimeZoneBeansQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy of the cached query, so setting the
        // parameter here does not disturb a concurrent call on another thread.
        Query<TimeZoneBeanDB> query = timeZoneInfoDB_TimeZoneBeansQuery.forCurrentThread();
        query.setParameter(0, version);
        // Runs the query now and returns all matching rows. A version with no entries gives an
        // empty list, and a null version matches nothing because SQL = NULL is never true.
        return query.list();
    }

    /**
     * Null until the first relation query; written only inside the synchronized block above.
     */
    private Query<TimeZoneBeanDB> timeZoneInfoDB_TimeZoneBeansQuery;

}
