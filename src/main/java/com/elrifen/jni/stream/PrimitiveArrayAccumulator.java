/*
 * BiConsumer that performs one collector accumulation step into a primitive or object array.
 * Before calling a static Collectors routine, it casts the stored operation and the container to
 * the types that kind demands.
 */
package com.elrifen.jni.stream;

import com.elrifen.jni.function.BiConsumerCombinators;

import java9.util.function.BiConsumer;
import java9.util.function.BinaryOperator;
import java9.util.function.ToDoubleFunction;
import java9.util.function.ToIntFunction;
import java9.util.stream.Collectors;

// Shared accumulator body; kind selects the array-based collector step.
public final class PrimitiveArrayAccumulator implements BiConsumer
{
    public final Object operation;
    public final int kind;

    public PrimitiveArrayAccumulator(final Object operation, final int kind)
    {
        this.kind = kind;
        this.operation = operation;
    }

    @Override
    public final void accept(final Object a, final Object t)
    {
        final int kind = this.kind;
        final Object operation = this.operation;
        // Required containers are a double[] for kind 0, a long[] for kind 1 even though its
        // mapper yields ints, and an Object[] otherwise; a mismatch throws ClassCastException.
        switch (kind) {
            case 0:
                Collectors.e((ToDoubleFunction) operation, (double[]) a, t);
                break;
            case 1:
                Collectors.v0((ToIntFunction) operation, (long[]) a, t);
                break;
            default:
                Collectors.p0((BinaryOperator) operation, (Object[]) a, t);
                break;
        }
    }

    @Override
    public final BiConsumer andThen(final BiConsumer biConsumer)
    {
        // Composition is the same for every kind.
        final int kind = this.kind;
        switch (kind) {
            case 0:
            case 1:
                return BiConsumerCombinators.andThen(this, biConsumer);
            default:
                return BiConsumerCombinators.andThen(this, biConsumer);
        }
    }
}
