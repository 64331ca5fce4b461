/*
 * Adds one double to a DoubleStream.Builder and returns that same builder, so calls nest:
 * addDouble(addDouble(b, 1.0), 2.0) adds 1.0 then 2.0.
 */
package com.elrifen.jni.stream;

import java9.util.stream.DoubleStream;

public final class DoubleStreamBuilders
{
    public static DoubleStream.Builder addDouble(final DoubleStream.Builder builder, final double t) {
        builder.accept(t);
        return builder;
    }
}
