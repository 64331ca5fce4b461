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
 * Maps ModelAbilityDB to table MODEL_ABILITY_DB keyed by the nullable Long id.
 */
public class ModelAbilityDBDao extends AbstractDao<ModelAbilityDB, Long> {
    public static class Properties {
        /**
         * Property indexes must stay aligned with createTable's column order, the bind positions
         * (index plus one) and readEntity offsets.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Vendor = new Property(1, String.class, "vendor", false, "VENDOR");
        public static final Property Model = new Property(2, String.class, "model", false, "MODEL");
        public static final Property DevelopModel = new Property(3, String.class, "developModel", false,
                "DEVELOP_MODEL");
        public static final Property UpdateModel = new Property(4, String.class, "updateModel", false,
                "UPDATE_MODEL");
        public static final Property ResURL = new Property(5, String.class, "resURL", false, "RES_URL");
        public static final Property ResFile = new Property(6, String.class, "resFile", false, "RES_FILE");
        public static final Property Version = new Property(7, String.class, "version", false, "VERSION");
    }

    public static final String TABLENAME = "MODEL_ABILITY_DB";

    public ModelAbilityDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MODEL_ABILITY_DB\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"VENDOR\" TEXT," + // 1: vendor
                "\"MODEL\" TEXT," + // 2: model
                "\"DEVELOP_MODEL\" TEXT," + // 3: developModel
                "\"UPDATE_MODEL\" TEXT," + // 4: updateModel
                "\"RES_URL\" TEXT," + // 5: resURL
                "\"RES_FILE\" TEXT," + // 6: resFile
                "\"VERSION\" TEXT);"); // 7: version
    }

    /**
     * Same bindings as the DatabaseStatement overload, through greenDAO's wrapper.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ModelAbilityDB entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ModelAbilityDB entity) {
        // Cleared first because null fields are skipped and would otherwise keep a previous
        // binding.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves position 1 unbound so AUTOINCREMENT supplies the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String[] values = {entity.getVendor(), entity.getModel(), entity.getDevelopModel(),
                entity.getUpdateModel(), entity.getResURL(), entity.getResFile(), entity.getVersion()};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 2, values[i]);
            }
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ModelAbilityDB readEntity(Cursor cursor, int offset) {
        ModelAbilityDB entity = new ModelAbilityDB(null, null, null, null, null, null, null, null);
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ModelAbilityDB entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVendor(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setModel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDevelopModel(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdateModel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setResURL(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setResFile(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setVersion(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    /**
     * Stores the assigned row id in the entity so later updates hit this row.
     */
    @Override
    protected final Long updateKeyAfterInsert(ModelAbilityDB entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ModelAbilityDB entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ModelAbilityDB entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
