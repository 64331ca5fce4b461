/*
 * Static bridges that unbox a Long for a Sink.OfLong. A null Long throws NullPointerException in
 * acceptLong, and a non-Long object throws ClassCastException in acceptLongObject.
 */
package com.elrifen.jni.stream;

import java9.util.stream.Sink;

public final class LongSinkHelpers
{
    public static void acceptLong(final Sink.OfLong thiz, final Long t)
    {
        thiz.accept(t.longValue());
    }

    public static void acceptLongObject(final Sink.OfLong thiz, final Object o)
    {
        thiz.accept((Long) o);
    }
}
