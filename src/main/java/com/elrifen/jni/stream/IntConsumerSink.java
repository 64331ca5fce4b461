/*
 * Sink.OfInt adapter whose int path passes each value to the wrapped IntConsumer. begin, end,
 * cancellationRequested and the long and double accepts are delegated to static h0 routines
 * together with this sink.
 */
package com.elrifen.jni.stream;

import com.elrifen.jni.function.ConsumerCombinators;
import com.elrifen.jni.function.IntConsumerCombinators;

import java9.util.function.Consumer;
import java9.util.function.IntConsumer;
import java9.util.stream.Sink;
import java9.util.stream.h0;

// Int sink that forwards each element to the wrapped consumer.
public final class IntConsumerSink implements Sink.OfInt {
    /**
     * Receives every int that reaches accept(int); being final, it is set once in the constructor.
     */
    public final IntConsumer consumer;

    public IntConsumerSink(IntConsumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public final void accept(double doubleValue) {
        h0.a(this, doubleValue);
    }

    @Override
    public final Consumer andThen(Consumer consumer) {
        return ConsumerCombinators.andThen(this, consumer);
    }

    @Override
    public final void begin(long size) {
        h0.d(this, size);
    }

    @Override
    public final boolean cancellationRequested() {
        return h0.e(this);
    }

    @Override
    public final void end() {
        h0.f(this);
    }

    @Override
    public final void accept(int intValue) {
        this.consumer.accept(intValue);
    }

    @Override
    public final IntConsumer andThen(IntConsumer consumer) {
        return IntConsumerCombinators.andThen(this, consumer);
    }

    @Override
    public final void accept(long longValue) {
        h0.c(this, longValue);
    }

    @Override
    public final void accept(Integer i) {
        IntSinkHelpers.acceptInt(this, i);
    }

    /**
     * Boxed input runs accept(Object), then IntSinkHelpers.acceptIntObject casts to Integer and
     * calls accept(Integer), which unboxes through acceptInt into accept(int). For example,
     * Integer 5 reaches the consumer as 5, while a Long throws ClassCastException.
     */
    @Override
    public final void accept(Object obj) {
        IntSinkHelpers.acceptIntObject(this, obj);
    }
}
