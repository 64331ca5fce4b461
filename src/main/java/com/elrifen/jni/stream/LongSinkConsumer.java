/*
 * Stateless LongConsumer that passes each long to c0.j and composes through
 * LongConsumerCombinators; with no fields, any instance acts the same.
 */
package com.elrifen.jni.stream;

import com.elrifen.jni.function.LongConsumerCombinators;

import java9.util.function.LongConsumer;
import java9.util.stream.c0;

public final class LongSinkConsumer implements LongConsumer
{
    @Override
    public final void accept(final long value)
    {
        c0.j(value);
    }

    @Override
    public final LongConsumer andThen(final LongConsumer longConsumer) {
        return LongConsumerCombinators.andThen(this, longConsumer);
    }
}
