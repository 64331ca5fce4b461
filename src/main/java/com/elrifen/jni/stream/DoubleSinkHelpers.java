/*
 * Static bridges that unbox a Double for a Sink.OfDouble. A null Double throws
 * NullPointerException in acceptDouble, and a non-Double object throws ClassCastException in
 * acceptDoubleObject.
 */
package com.elrifen.jni.stream;

import java9.util.stream.Sink;

public final class DoubleSinkHelpers
{
    public static void acceptDouble(final Sink.OfDouble thiz, final Double t)
    {
        thiz.accept(t.doubleValue());
    }

    public static void acceptDoubleObject(final Sink.OfDouble thiz, final Object o)
    {
        thiz.accept((Double) o);
    }
}
