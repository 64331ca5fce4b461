package com.elrifen.library.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps ModelAbilityInfoDB to table MODEL_ABILITY_INFO_DB keyed by the nullable Long id.
 */
public class ModelAbilityInfoDBDao extends AbstractDao<ModelAbilityInfoDB, Long> {
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Vendor = new Property(1, String.class, "vendor", false, "VENDOR");
        public static final Property Version = new Property(2, String.class, "version", false, "VERSION");
    }

    public static final String TABLENAME = "MODEL_ABILITY_INFO_DB";

    public ModelAbilityInfoDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MODEL_ABILITY_INFO_DB\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"VENDOR\" TEXT," + // 1: vendor
                "\"VERSION\" TEXT);"); // 2: version
    }

    /**
     * Same bindings as the DatabaseStatement overload, through greenDAO's wrapper.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ModelAbilityInfoDB entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ModelAbilityInfoDB entity) {
        // Cleared first because null fields are skipped and would otherwise keep a previous
        // binding.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String vendor = entity.getVendor();
        if (vendor != null) {
            stmt.bindString(2, vendor);
        }
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(3, version);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ModelAbilityInfoDB readEntity(Cursor cursor, int offset) {
        return new ModelAbilityInfoDB( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // vendor
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // version
        );
    }

    @Override
    public void readEntity(Cursor cursor, ModelAbilityInfoDB entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVendor(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVersion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /**
     * Stores the assigned row id in the entity so later updates hit this row.
     */
    @Override
    protected final Long updateKeyAfterInsert(ModelAbilityInfoDB entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ModelAbilityInfoDB entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ModelAbilityInfoDB entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
