/*
 * Maps TimeZoneInfoDB objects to the two-column TIME_ZONE_INFO_DB table, using the same create,
 * bind, read and key steps as the district DAO. Its VERSION column is UNIQUE, so each non-null
 * version appears at most once. When the DAO is built with a DaoSession, it hands that session to
 * each entity passed to attachEntity.
 */
package com.elrifen.library.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TimeZoneInfoDBDao extends AbstractDao<TimeZoneInfoDB, Long> {

    public static final String TABLENAME = "TIME_ZONE_INFO_DB";

    public TimeZoneInfoDBDao(DaoConfig config) {
        super(config);
    }

    public TimeZoneInfoDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept for attachEntity. The one-argument constructor leaves this field null, so entities
        // attached through such a DAO receive a null session.
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // UNIQUE on VERSION makes inserting a second row with an existing version fail, while
        // several rows with a null version are allowed.
        db.execSQL("CREATE TABLE " + constraint + "\"TIME_ZONE_INFO_DB\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"VERSION\" TEXT UNIQUE );"); // 1: version
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIME_ZONE_INFO_DB\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, TimeZoneInfoDB entity) {
        // Index 1 takes the id and index 2 the version. A null version stays NULL after
        // clearBindings, and a null id lets AUTOINCREMENT choose the key.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(2, version);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, TimeZoneInfoDB entity) {
        // Must bind exactly as the SQLiteStatement overload above, since the two paths write the
        // same table.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(2, version);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public TimeZoneInfoDB readEntity(Cursor cursor, int offset) {
        // Offset + 0 is the key and offset + 1 the version, matching Properties ordinals 0 and 1.
        TimeZoneInfoDB entity = new TimeZoneInfoDB( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // version
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, TimeZoneInfoDB entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVersion(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    /**
     * @inheritdoc
     */
    @Override
    public final Long updateKeyAfterInsert(TimeZoneInfoDB entity, long rowId) {
        // Writes the new row id into the entity so that later updates and deletes find this row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(TimeZoneInfoDB entity) {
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
    public boolean hasKey(TimeZoneInfoDB entity) {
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
     * Properties of entity TimeZoneInfoDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key column _id, and ordinal 1 is VERSION.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Version = new Property(1, String.class, "version", false, "VERSION");
    }

    /**
     * Session handed to entities on attach; only the two-argument constructor sets it.
     */
    private DaoSession daoSession;


    @Override
    public final void attachEntity(TimeZoneInfoDB entity) {
        // The base attach runs first, then the session is set, so each entity passed here leaves
        // with the session stored in it.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

}
