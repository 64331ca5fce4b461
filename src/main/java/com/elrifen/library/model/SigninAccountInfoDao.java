/*
 * Maps SigninAccountInfo to the SIGNIN_ACCOUNT_INFO SQLite table for greenDAO, keyed by the Long
 * id. Properties gives each field an ordinal that is its column position: createTable lays the
 * columns out in that order, bindValues writes property n to statement slot n + 1 because SQL
 * binding is 1-based, and readEntity reads property n from cursor column offset + n. After an
 * insert with no id, the generated row id flows back through updateKeyAfterInsert, and getKey and
 * hasKey let the base class tell new entities from stored ones. Adding a column means changing all
 * of these in step.
 */
package com.elrifen.library.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class SigninAccountInfoDao extends AbstractDao<SigninAccountInfo, Long> {
    /**
     * Ordinals 0 to 14 must stay in the same order as the columns in createTable and the
     * parameters of the full SigninAccountInfo constructor. Only Id is marked as the primary key,
     * and its column is _id rather than ID.
     */
    public static class Properties {
        public static final Property Id          = new Property(0, Long.class, "id", true, "_id");
        public static final Property Mail        = new Property(1, String.class, "mail", false,
                                                         "MAIL");
        public static final Property Alias       = new Property(2, String.class, "alias", false,
                                                         "ALIAS");
    public static final Property AccessToken  = new Property(3, String.class, "accessToken",
                                                         false, "ACCESS_TOKEN");
    public static final Property RefreshToken = new Property(4, String.class, "refreshToken",
                                                         false, "REFRESH_TOKEN");
    public static final Property SignToken    = new Property(5, String.class, "signToken", false,
                                                         "SIGN_TOKEN");
        public static final Property Scope       = new Property(6, String.class, "scope", false,
                                                         "SCOPE");
        public static final Property TokenType   = new Property(7, String.class, "tokenType", false,
                                                         "TOKEN_TYPE");
    public static final Property AccessExpiresIn  = new Property(8, long.class, "accessExpiresIn",
                                                         false, "ACCESS_EXPIRES_IN");
    public static final Property RefreshExpiresIn = new Property(9, long.class, "refreshExpiresIn",
                                                         false, "REFRESH_EXPIRES_IN");
        public static final Property IsRecent    = new Property(10, boolean.class, "isRecent", false,
                                                         "IS_RECENT");
        public static final Property Password    = new Property(11, String.class, "password", false,
                                                         "PASSWORD");
        public static final Property Gesture     = new Property(12, String.class, "gesture", false,
                                                         "GESTURE");
        public static final Property Salt        = new Property(13, String.class, "salt", false,
                                                         "SALT");
        public static final Property PushEnable  = new Property(14, String.class, "pushEnable",
                                                         false, "PUSH_ENABLE");
    }

    /**
     * Same name as the quoted table in createTable and dropTable; a rename has to change all
     * three.
     */
    public static final String TABLENAME = "SIGNIN_ACCOUNT_INFO";

    public SigninAccountInfoDao(DaoConfig config) {
        super(config);
    }

    public SigninAccountInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT lets SQLite pick the id when none is bound. MAIL is UNIQUE, so a second
        // row with the same non-null mail is rejected, while SQLite lets several NULL mails
        // coexist. The three NOT NULL columns match the primitive fields, which are always bound.
        db.execSQL("CREATE TABLE " + constraint + "\"SIGNIN_ACCOUNT_INFO\" (" + // 
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MAIL\" TEXT UNIQUE ," + // 1: mail
                "\"ALIAS\" TEXT," + // 2: alias
                "\"ACCESS_TOKEN\" TEXT," + // 3: accessToken
                "\"REFRESH_TOKEN\" TEXT," + // 4: refreshToken
                "\"SIGN_TOKEN\" TEXT," + // 5: signToken
                "\"SCOPE\" TEXT," + // 6: scope
                "\"TOKEN_TYPE\" TEXT," + // 7: tokenType
                "\"ACCESS_EXPIRES_IN\" INTEGER NOT NULL ," + // 8:
                // accessExpiresIn
                "\"REFRESH_EXPIRES_IN\" INTEGER NOT NULL ," + // 9:
                // refreshExpiresIn
                "\"IS_RECENT\" INTEGER NOT NULL ," + // 10: isRecent
                "\"PASSWORD\" TEXT," + // 11: password
                "\"GESTURE\" TEXT," + // 12: gesture
                "\"SALT\" TEXT," + // 13: salt
                "\"PUSH_ENABLE\" TEXT);"); // 14: pushEnable
    }

    /**
     * Used for the Android SQLiteStatement path; the body must stay in step with the
     * DatabaseStatement overload below, which binds the same fifteen values.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, SigninAccountInfo entity) {
        // Statements are reused across entities, so clearing first makes every slot left unbound
        // below NULL rather than a value kept from the previous entity. For example, an entity
        // saved after logout writes NULL into slots 4 to 8.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so the AUTOINCREMENT key assigns the next row id on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String mail = entity.getMail();
        if (mail != null) {
            stmt.bindString(2, mail);
        }

        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(3, alias);
        }

        String accessToken = entity.getAccessToken();
        if (accessToken != null) {
            stmt.bindString(4, accessToken);
        }

        String refreshToken = entity.getRefreshToken();
        if (refreshToken != null) {
            stmt.bindString(5, refreshToken);
        }

        String signToken = entity.getSignToken();
        if (signToken != null) {
            stmt.bindString(6, signToken);
        }

        String scope = entity.getScope();
        if (scope != null) {
            stmt.bindString(7, scope);
    }

        String tokenType = entity.getTokenType();
        if (tokenType != null) {
            stmt.bindString(8, tokenType);
        }
        // Primitive fields have no null case and are always bound; after logout these two slots
        // get 0, which satisfies NOT NULL.
        stmt.bindLong(9, entity.getAccessExpiresIn());
        stmt.bindLong(10, entity.getRefreshExpiresIn());
        // The boolean goes in as 1 or 0, the form readEntity decodes with getShort != 0.
        stmt.bindLong(11, entity.getIsRecent() ? 1L : 0L);

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(12, password);
        }

        String gesture = entity.getGesture();
        if (gesture != null) {
            stmt.bindString(13, gesture);
        }

        String salt = entity.getSalt();
        if (salt != null) {
            stmt.bindString(14, salt);
        }

        String pushEnable = entity.getPushEnable();
        if (pushEnable != null) {
            stmt.bindString(15, pushEnable);
        }
    }

    /**
     * Same mapping as the SQLiteStatement overload, for greenDAO's Database abstraction; a column
     * change must be made in both.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, SigninAccountInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String mail = entity.getMail();
        if (mail != null) {
            stmt.bindString(2, mail);
        }

        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(3, alias);
        }

        String accessToken = entity.getAccessToken();
        if (accessToken != null) {
            stmt.bindString(4, accessToken);
        }

        String refreshToken = entity.getRefreshToken();
        if (refreshToken != null) {
            stmt.bindString(5, refreshToken);
        }

        String signToken = entity.getSignToken();
        if (signToken != null) {
            stmt.bindString(6, signToken);
        }

        String scope = entity.getScope();
        if (scope != null) {
            stmt.bindString(7, scope);
        }

        String tokenType = entity.getTokenType();
        if (tokenType != null) {
            stmt.bindString(8, tokenType);
        }
        stmt.bindLong(9, entity.getAccessExpiresIn());
        stmt.bindLong(10, entity.getRefreshExpiresIn());
        stmt.bindLong(11, entity.getIsRecent() ? 1L : 0L);

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(12, password);
        }

        String gesture = entity.getGesture();
        if (gesture != null) {
            stmt.bindString(13, gesture);
        }

        String salt = entity.getSalt();
        if (salt != null) {
            stmt.bindString(14, salt);
        }

        String pushEnable = entity.getPushEnable();
        if (pushEnable != null) {
            stmt.bindString(15, pushEnable);
        }
    }

    /**
     * Returns null both for a null entity and for one never inserted, so the result alone does not
     * tell these two cases apart.
     */
    @Override
    public Long getKey(SigninAccountInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Builds a new instance from the columns starting at offset, with column offset + n holding
     * property n; with offset 3, mail is read from column 4. Nullable columns go through isNull so
     * that a NULL id becomes null rather than the 0 that getLong would return.
     */
    @Override
    public SigninAccountInfo readEntity(Cursor cursor, int offset) {
        SigninAccountInfo entity = new SigninAccountInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mail
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // alias
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // accessToken
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // refreshToken
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // signToken
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // scope
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // tokenType
                cursor.getLong(offset + 8), // accessExpiresIn
                cursor.getLong(offset + 9), // refreshExpiresIn
                cursor.getShort(offset + 10) != 0, // isRecent
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // password
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // gesture
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // salt
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // pushEnable
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing instance from the row, setting fields to null where
     * the column is NULL, so none of the instance's earlier values survive.
     */
    @Override
    public void readEntity(Cursor cursor, SigninAccountInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMail(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAlias(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAccessToken(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRefreshToken(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSignToken(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setScope(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTokenType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAccessExpiresIn(cursor.getLong(offset + 8));
        entity.setRefreshExpiresIn(cursor.getLong(offset + 9));
        // Any nonzero value reads as true; the three NOT NULL columns are read without an isNull
        // check.
        entity.setIsRecent(cursor.getShort(offset + 10) != 0);
        entity.setPassword(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setGesture(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSalt(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPushEnable(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    /**
     * Called after an insert with the row id SQLite returned; storing it in the entity means a
     * later update or delete of the same instance targets that row.
     */
    @Override
    public final Long updateKeyAfterInsert(SigninAccountInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Reads only column offset + 0, the _id, so a row's key can be found without building the
     * entity.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(SigninAccountInfo entity) {
        // Only a null id counts as unsaved; an id of 0, or any other value set by hand, counts as
        // having a key.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail; a successful
        // drop removes every stored account row.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SIGNIN_ACCOUNT_INFO\"";
        db.execSQL(sql);
    }
}
