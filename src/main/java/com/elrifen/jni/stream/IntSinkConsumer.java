/*
 * Stateless IntConsumer that hands each int to b0.j and composes through IntConsumerCombinators;
 * with no fields, every instance behaves the same.
 */
package com.elrifen.jni.stream;

import com.elrifen.jni.function.IntConsumerCombinators;

import java9.util.function.IntConsumer;
import java9.util.stream.b0;

public final class IntSinkConsumer implements IntConsumer
{
    @Override
    public final void accept(final int value)
    {
        b0.j(value);
    }

    @Override
    public final IntConsumer andThen(final IntConsumer intConsumer) {
        return IntConsumerCombinators.andThen(this, intConsumer);
    }
}
