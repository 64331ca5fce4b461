/*
 * Adds one object to a Stream.Builder and returns that builder, so addObject(addObject(b, x), y)
 * adds x then y.
 */
package com.elrifen.jni.stream;

import java9.util.stream.Stream;

public final class StreamBuilders
{
    public static Stream.Builder addObject(final Stream.Builder builder, final Object t)
    {
        builder.accept(t);
        return builder;
    }
}
