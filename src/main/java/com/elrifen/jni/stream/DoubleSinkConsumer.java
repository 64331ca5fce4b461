/*
 * Stateless DoubleConsumer that forwards each value to a0.j and composes through
 * DoubleConsumerCombinators; with no fields, any instance behaves the same.
 */
package com.elrifen.jni.stream;

import com.elrifen.jni.function.DoubleConsumerCombinators;

import java9.util.function.DoubleConsumer;
import java9.util.stream.a0;

public final class DoubleSinkConsumer implements DoubleConsumer
{
    @Override
    public final void accept(final double value)
    {
        a0.j(value);
    }

    @Override
    public final DoubleConsumer andThen(final DoubleConsumer doubleConsumer) {
        return DoubleConsumerCombinators.andThen(this, doubleConsumer);
    }
}
