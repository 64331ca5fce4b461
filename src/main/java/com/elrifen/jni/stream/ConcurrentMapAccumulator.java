/*
 * BiConsumer that performs one accumulation step into a ConcurrentMap for a collector. It passes
 * the mapper, two kind-dependent operations, the map and the current element to one of two static
 * Collectors routines. All fields are set once in the constructor and only read in accept.
 */
package com.elrifen.jni.stream;

import com.elrifen.jni.function.BiConsumerCombinators;

import java.util.concurrent.ConcurrentMap;

import java9.util.function.BiConsumer;
import java9.util.function.BinaryOperator;
import java9.util.function.Function;
import java9.util.function.Supplier;
import java9.util.stream.Collectors;

// Shared accumulator body; kind selects the concurrent map collector step.
public final class ConcurrentMapAccumulator implements BiConsumer
{
    public final Function mapper;
    /**
     * Its type depends on kind: a Function when kind is 0 and a Supplier otherwise.
     */
    public final Object supplier;
    /**
     * Holds a BinaryOperator when kind is 0 and a BiConsumer otherwise.
     */
    public final Object combiner;
    public final int kind;

    public ConcurrentMapAccumulator(final Function mapper, final Object supplier, final Object combiner, final int kind)
    {
        this.kind = kind;
        this.mapper = mapper;
        this.supplier = supplier;
        this.combiner = combiner;
    }

    @Override
    public final void accept(final Object t, final Object currentElement)
    {
        final int kind = this.kind;
        final Function mapper = this.mapper;
        final Object combiner = this.combiner;
        final Object supplier = this.supplier;
        switch (kind) {
            case 0:
                Collectors.C(mapper, (Function) supplier, (BinaryOperator) combiner, (ConcurrentMap) t, currentElement);
                break;
            default:
                Collectors.r0(mapper, (Supplier) supplier, (java9.util.function.BiConsumer) combiner, (ConcurrentMap) t, currentElement);
                break;
        }
    }

    @Override
    public final BiConsumer andThen(final BiConsumer biConsumer)
    {
        // Every kind returns BiConsumerCombinators.andThen(this, biConsumer).
        final int kind = this.kind;
        switch (kind) {
            case 0:
                return BiConsumerCombinators.andThen(this, biConsumer);
            default:
                return BiConsumerCombinators.andThen(this, biConsumer);
        }
    }
}
