/*
 * Maps SigninAccountInfo objects to rows of the SIGNIN_ACCOUNT_INFO SQLite table and back.
 * createTable and dropTable run the table's DDL. Both bindValues overloads copy the fourteen
 * fields into statement parameters 1 to 14 in column order, and the two readEntity forms read them
 * back from cursor columns offset+0 to offset+13. Key handling centres on the nullable Long id:
 * the caller may leave it null, and it is filled from the new row id after an insert. Every
 * mapping is by position, so the createTable column order, the leading numbers in Properties, the
 * bind indexes and the cursor offsets must stay in step.
 */
package com.elrifen.home.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.a.c;
import org.greenrobot.greendao.a_2;
import org.greenrobot.greendao.e;

/**DAO for table "SIGNIN_ACCOUNT_INFO".*/
public class SigninAccountInfoDao extends a_2<SigninAccountInfo, Long> {

    /**
     * createTable and dropTable spell this name as string literals, so renaming the table means
     * changing those strings too.
     */
    public static final String TABLENAME = "SIGNIN_ACCOUNT_INFO";

    /**
     * Properties of entity SigninAccountInfo.
     */
    public static class Properties {
        /**
         * The first argument counts 0 to 13 in table column order, one less than the matching bind
         * index. Only Id passes true as its fourth argument and maps to the _id column; the others
         * use the upper-case names from createTable.
         */
        public final static e Id = new e(0, Long.class, "id", true, "_id");
        public final static e Mail = new e(1, String.class, "mail", false, "MAIL");
        public final static e Alias = new e(2, String.class, "alias", false, "ALIAS");
        public final static e AccessToken = new e(3, String.class, "accessToken", false, "ACCESS_TOKEN");
        public final static e RefreshToken = new e(4, String.class, "refreshToken", false, "REFRESH_TOKEN");
        public final static e SignToken = new e(5, String.class, "signToken", false, "SIGN_TOKEN");
        public final static e Scope = new e(6, String.class, "scope", false, "SCOPE");
        public final static e TokenType = new e(7, String.class, "tokenType", false, "TOKEN_TYPE");
        public final static e AccessExpiresIn = new e(8, long.class, "accessExpiresIn", false, "ACCESS_EXPIRES_IN");
        public final static e RefreshExpiresIn = new e(9, long.class, "refreshExpiresIn", false, "REFRESH_EXPIRES_IN");
        public final static e IsRecent = new e(10, boolean.class, "isRecent", false, "IS_RECENT");
        public final static e Password = new e(11, String.class, "password", false, "PASSWORD");
        public final static e Gesture = new e(12, String.class, "gesture", false, "GESTURE");
        public final static e Salt = new e(13, String.class, "salt", false, "SALT");
    }


    public SigninAccountInfoDao(org.greenrobot.greendao.b.a config) {
        super(config);
    }
    
    public SigninAccountInfoDao(org.greenrobot.greendao.b.a config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.a.a db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing; with false, SQLite reports an error
        // in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // MAIL and ALIAS are UNIQUE, so inserting a second row with an existing non-null mail or
        // alias fails, while SQLite still lets several rows hold NULL there. The three NOT NULL
        // integer columns back primitive fields, which bindValues binds without a null check.
        db.execSQL("CREATE TABLE " + constraint + "\"SIGNIN_ACCOUNT_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MAIL\" TEXT UNIQUE ," + // 1: mail
                "\"ALIAS\" TEXT UNIQUE ," + // 2: alias
                "\"ACCESS_TOKEN\" TEXT," + // 3: accessToken
                "\"REFRESH_TOKEN\" TEXT," + // 4: refreshToken
                "\"SIGN_TOKEN\" TEXT," + // 5: signToken
                "\"SCOPE\" TEXT," + // 6: scope
                "\"TOKEN_TYPE\" TEXT," + // 7: tokenType
                "\"ACCESS_EXPIRES_IN\" INTEGER NOT NULL ," + // 8: accessExpiresIn
                "\"REFRESH_EXPIRES_IN\" INTEGER NOT NULL ," + // 9: refreshExpiresIn
                "\"IS_RECENT\" INTEGER NOT NULL ," + // 10: isRecent
                "\"PASSWORD\" TEXT," + // 11: password
                "\"GESTURE\" TEXT," + // 12: gesture
                "\"SALT\" TEXT);"); // 13: salt
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.a.a db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a table that is not there is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SIGNIN_ACCOUNT_INFO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SigninAccountInfo entity) {
        // Clearing first sets every parameter back to NULL, so on a reused statement a null field
        // of this entity is stored as NULL instead of keeping the previous entity's value; the
        // null checks below only skip binding.
        stmt.clearBindings();
 
        // A null id leaves _id unbound; for an INTEGER PRIMARY KEY column SQLite then picks a new
        // row id on insert, which updateKeyAfterInsert writes back.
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
        // The flag is stored as 1 or 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(11, entity.getIsRecent() ? 1L: 0L);
 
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
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(c stmt, SigninAccountInfo entity) {
        // Same binding sequence as the SQLiteStatement overload, for statement type c; any column
        // change has to be made identically in both methods.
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
        stmt.bindLong(11, entity.getIsRecent() ? 1L: 0L);
 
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
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, so offset points straight at it; a
        // NULL there yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SigninAccountInfo readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset, so with offset 3 the mail comes from column 4 and
        // the salt from column 16. Object fields become null for NULL columns, and the primitive
        // columns are read directly; isRecent is true for any non-zero value, so a stored 1 gives
        // true and 0 gives false.
        SigninAccountInfo entity = new SigninAccountInfo(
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
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // salt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SigninAccountInfo entity, int offset) {
        // Refills an existing entity with the same column mapping as the constructor form,
        // overwriting every field, with null wherever a column is NULL.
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
        entity.setIsRecent(cursor.getShort(offset + 10) != 0);
        entity.setPassword(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setGesture(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSalt(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(SigninAccountInfo entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so later key-based calls address the
        // new row; the same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SigninAccountInfo entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(SigninAccountInfo entity) {
        // Unlike getKey, this reads the id without a null check, so the entity must not be null;
        // it turns true once the caller or updateKeyAfterInsert has set an id.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    public final boolean isEntityUpdateable() {
        return true;
    }
    
}
