/*
 * Plain holder describing a schema column: either one named, typed column with NOT NULL and UNIQUE
 * flags, or a group of column names.
 */
package com.elrifen.jni.schema;

public final class ColumnDef {
    public boolean notNull;
    public boolean unique;
    public boolean primaryKey;
    public String columnType;
    public String columnName;
    public String[] columns;

    public ColumnDef(String columnName) {
        // The name-only form defaults to a VARCHAR column that is not null and unique.
        this(columnName, "VARCHAR", true, true);
    }

    public ColumnDef(String columnName, String columnType, boolean notNull, boolean unique) {
        this.columnName = columnName;
        this.columnType = columnType;
        this.notNull = notNull;
        this.unique = unique;
        this.primaryKey = false;
    }

    /**
     * Only columns is set here; the other fields keep Java defaults, so columnName is null and
     * every flag is false.
     */
    public ColumnDef(String... columns) {
        this.columns = columns;
    }
}
