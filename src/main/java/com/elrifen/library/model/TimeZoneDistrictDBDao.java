/*
 * Maps TimeZoneDistrictDB objects to the TIME_ZONE_DISTRICT_DB SQLite table through greenDAO's
 * AbstractDao. createTable and dropTable manage the schema, and bindValues copies entity fields
 * into insert or update statements. readEntity and readKey turn cursor rows back into objects, and
 * updateKeyAfterInsert stores the new row id in the entity. Cursor offsets 0 to 12 and statement
 * indexes 1 to 13 both follow the Properties order, so adding or moving a field means changing all
 * of them together. A cached query fetches the districts whose version matches a given version
 * string.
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

public class TimeZoneDistrictDBDao extends AbstractDao<TimeZoneDistrictDB, Long> {

    /**
     * Same name as the string literals in createTable and dropTable, so renaming the table means
     * changing all three.
     */
    public static final String TABLENAME = "TIME_ZONE_DISTRICT_DB";

    public TimeZoneDistrictDBDao(DaoConfig config) {
        super(config);
    }

    public TimeZoneDistrictDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is kept and the statement does nothing; with
        // false, SQLite reports an error if the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // EN is UNIQUE, so inserting a second district with the same en text fails with a
        // constraint error, while the other language columns accept duplicates. Several rows with
        // a null EN are still allowed, because SQLite treats nulls as distinct. _id AUTOINCREMENT
        // assigns the key whenever id is not bound.
        db.execSQL("CREATE TABLE " + constraint + "\"TIME_ZONE_DISTRICT_DB\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"VERSION\" TEXT," + // 1: version
                "\"TZ_NAME\" TEXT," + // 2: tzName
                "\"TZ_UTC\" TEXT," + // 3: tzUtc
                "\"EN\" TEXT UNIQUE ," + // 4: en
                "\"ZH\" TEXT," + // 5: zh
                "\"JP\" TEXT," + // 6: jp
                "\"DE\" TEXT," + // 7: de
                "\"FR\" TEXT," + // 8: fr
                "\"IT\" TEXT," + // 9: it
                "\"ES\" TEXT," + // 10: es
                "\"PT\" TEXT," + // 11: pt
                "\"KO\" TEXT);"); // 12: ko
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes SQLite report an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIME_ZONE_DISTRICT_DB\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, TimeZoneDistrictDB entity) {
        // Clearing first matters because a reused statement keeps its earlier bindings. After
        // this, any field skipped below as null is bound as SQL NULL.
        stmt.clearBindings();

        // Statement indexes are 1-based and follow column order, so id goes to 1 and ko to 13. A
        // null id stays unbound, so the database picks the key.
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

        String tzUtc = entity.getTzUtc();
        if (tzUtc != null) {
            stmt.bindString(4, tzUtc);
        }

        String en = entity.getEn();
        if (en != null) {
            stmt.bindString(5, en);
        }

        String zh = entity.getZh();
        if (zh != null) {
            stmt.bindString(6, zh);
        }

        String jp = entity.getJp();
        if (jp != null) {
            stmt.bindString(7, jp);
        }

        String de = entity.getDe();
        if (de != null) {
            stmt.bindString(8, de);
        }

        String fr = entity.getFr();
        if (fr != null) {
            stmt.bindString(9, fr);
        }

        String it = entity.getIt();
        if (it != null) {
            stmt.bindString(10, it);
        }

        String es = entity.getEs();
        if (es != null) {
            stmt.bindString(11, es);
        }

        String pt = entity.getPt();
        if (pt != null) {
            stmt.bindString(12, pt);
        }

        String ko = entity.getKo();
        if (ko != null) {
            stmt.bindString(13, ko);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, TimeZoneDistrictDB entity) {
        // Same binding as the SQLiteStatement overload, done through greenDAO's DatabaseStatement
        // wrapper. Both overloads must stay identical when columns change.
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

        String tzUtc = entity.getTzUtc();
        if (tzUtc != null) {
            stmt.bindString(4, tzUtc);
        }

        String en = entity.getEn();
        if (en != null) {
            stmt.bindString(5, en);
        }

        String zh = entity.getZh();
        if (zh != null) {
            stmt.bindString(6, zh);
        }

        String jp = entity.getJp();
        if (jp != null) {
            stmt.bindString(7, jp);
        }

        String de = entity.getDe();
        if (de != null) {
            stmt.bindString(8, de);
        }

        String fr = entity.getFr();
        if (fr != null) {
            stmt.bindString(9, fr);
        }

        String it = entity.getIt();
        if (it != null) {
            stmt.bindString(10, it);
        }

        String es = entity.getEs();
        if (es != null) {
            stmt.bindString(11, es);
        }

        String pt = entity.getPt();
        if (pt != null) {
            stmt.bindString(12, pt);
        }

        String ko = entity.getKo();
        if (ko != null) {
            stmt.bindString(13, ko);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read at column offset + 0. The offset lets the row start later in a wider
        // cursor, so with offset 5 the id is read from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public TimeZoneDistrictDB readEntity(Cursor cursor, int offset) {
        // Cursor offsets are 0-based, one less than the statement index for the same field; for
        // example, ko is read at offset + 12 but bound at 13. A SQL NULL becomes a Java null
        // rather than 0 or an empty string.
        TimeZoneDistrictDB entity = new TimeZoneDistrictDB( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // version
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // tzName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // tzUtc
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // en
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // zh
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // jp
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // de
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // fr
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // it
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // es
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // pt
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // ko
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, TimeZoneDistrictDB entity, int offset) {
        // Overwrites every field of an existing instance, including setting a field back to null
        // when its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVersion(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTzName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTzUtc(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEn(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setZh(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setJp(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDe(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFr(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIt(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setEs(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPt(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setKo(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    /**
     * @inheritdoc
     */
    @Override
    public final Long updateKeyAfterInsert(TimeZoneDistrictDB entity, long rowId) {
        // Receives the row id SQLite returned for the insert and stores it in the caller's object.
        // In a fresh table the first insert gets id 1, and later updates and deletes of that
        // object use this id.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(TimeZoneDistrictDB entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(TimeZoneDistrictDB entity) {
        // True once an id is set, either by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Built once on first use and then shared. Each thread works on its own copy through
     * forCurrentThread.
     */
    private Query<TimeZoneDistrictDB> timeZoneInfoDB_TimeZoneDistrictsQuery;

    /**
     * Internal query to resolve the "timeZoneDistricts" to-many relationship of TimeZoneInfoDB.
     */
    public List<TimeZoneDistrictDB> _queryTimeZoneInfoDB_TimeZoneDistricts(String version) {
        // Locks on the DAO so that two threads calling at once do not both build the query.
        synchronized (this) {
            if (timeZoneInfoDB_TimeZoneDistrictsQuery == null) {
                QueryBuilder<TimeZoneDistrictDB> queryBuilder = queryBuilder();
                // The null is a placeholder parameter that is filled on each call by
                // setParameter(0, version), which lets one built query serve every version.
                queryBuilder.where(Properties.Version.eq(null));
                timeZoneInfoDB_TimeZoneDistrictsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query bound to this thread, so setting the parameter here
        // cannot change a query that another thread is running.
        Query<TimeZoneDistrictDB> query = timeZoneInfoDB_TimeZoneDistrictsQuery.forCurrentThread();
        query.setParameter(0, version);
        // Returns all district rows whose VERSION equals the argument, or an empty list if none
        // match.
        return query.list();
    }

    /**
     * Properties of entity TimeZoneDistrictDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 12 are the cursor offsets used above, and the last argument is the column
         * name. Id is the only primary-key property.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Version = new Property(1, String.class, "version", false, "VERSION");
        public final static Property TzName = new Property(2, String.class, "tzName", false, "TZ_NAME");
        public final static Property TzUtc = new Property(3, String.class, "tzUtc", false, "TZ_UTC");
        public final static Property En = new Property(4, String.class, "en", false, "EN");
        public final static Property Zh = new Property(5, String.class, "zh", false, "ZH");
        public final static Property Jp = new Property(6, String.class, "jp", false, "JP");
        public final static Property De = new Property(7, String.class, "de", false, "DE");
        public final static Property Fr = new Property(8, String.class, "fr", false, "FR");
        public final static Property It = new Property(9, String.class, "it", false, "IT");
        public final static Property Es = new Property(10, String.class, "es", false, "ES");
        public final static Property Pt = new Property(11, String.class, "pt", false, "PT");
        public final static Property Ko = new Property(12, String.class, "ko", false, "KO");
    }
}
