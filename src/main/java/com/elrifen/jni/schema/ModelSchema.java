/*
 * Schema built from a fresh SchemaDefinition and shared through a lazily initialized holder class.
 */
package com.elrifen.jni.schema;

import com.elrifen.jni.base.BaseSchema;

public final class ModelSchema extends BaseSchema {

    public ModelSchema() {
        super(new SchemaDefinition());
    }

    /**
     * INSTANCE is created once, when Holder is first accessed.
     */
    public static final class Holder {
        public static final ModelSchema INSTANCE = new ModelSchema();
    }
}
