/*
 * Static bridges that unbox an Integer for a Sink.OfInt. A null Integer throws
 * NullPointerException in acceptInt, and a non-Integer object throws ClassCastException in
 * acceptIntObject.
 */
package com.elrifen.jni.stream;

import java9.util.stream.Sink;

public final class IntSinkHelpers
{
    public static void acceptInt(final Sink.OfInt thiz, final Integer t)
    {
        thiz.accept(t.intValue());
    }

    public static void acceptIntObject(final Sink.OfInt thiz, final Object o)
    {
        thiz.accept((Integer) o);
    }
}
