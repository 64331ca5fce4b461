/*
 * Adds one int to an IntStream.Builder and returns the same builder, so addInt(addInt(b, 1), 2)
 * adds 1 then 2.
 */
package com.elrifen.jni.stream;

import java9.util.stream.IntStream;

public final class IntStreamBuilders
{
    public static IntStream.Builder addInt(final IntStream.Builder builder, final int t)
    {
        builder.accept(t);
        return builder;
    }
}
