/*
 * BiConsumer used as a collector accumulator step. It pairs a mapper with either a BiConsumer or a
 * BinaryOperator. For each (container, element) call it passes the operation, the mapper, the
 * container and the element to a static Collectors routine. The constructor chosen fixes kind, and
 * accept and andThen switch on it.
 */
package com.elrifen.jni.stream;

import com.elrifen.jni.function.BiConsumerCombinators;

import java9.util.function.BiConsumer;
import java9.util.function.BinaryOperator;
import java9.util.function.Function;
import java9.util.stream.Collectors;

// Shared accumulator body; kind selects the collector step.
public final class CollectorAccumulator implements BiConsumer
{
    /**
     * Holds a BiConsumer when kind is 0 and a BinaryOperator when kind is 1; accept casts it back
     * accordingly.
     */
    public final Object operation;
    public final Function mapper;
    public final int kind;

    /**
     * Overload resolution sets kind: a BiConsumer argument gives kind 0 and a BinaryOperator gives
     * kind 1. A bare null first argument is ambiguous between the two constructors and needs a
     * cast.
     */
    public CollectorAccumulator(final java9.util.function.BiConsumer accumulator, final Function mapper)
    {
        this.kind = 0;
        this.mapper = mapper;
        this.operation = accumulator;
    }

    public CollectorAccumulator(final BinaryOperator binaryOperator, final Function mapper)
    {
        this.kind = 1;
        this.operation = binaryOperator;
        this.mapper = mapper;
    }

    @Override
    public final void accept(final Object t, final Object u)
    {
        final int kind = this.kind;
        final Function mapper = this.mapper;
        final Object operation = this.operation;
        switch (kind) {
            case 0:
                Collectors.w0((java9.util.function.BiConsumer) operation, mapper, t, u);
                break;
            default:
                // For kind 1 the container t must be an Object[], or the cast throws
                // ClassCastException.
                Collectors.A((BinaryOperator) operation, mapper, (Object[]) t, u);
                break;
        }
    }

    @Override
    public final BiConsumer andThen(final BiConsumer biConsumer)
    {
        final int kind = this.kind;
        // Every kind returns BiConsumerCombinators.andThen(this, biConsumer).
        switch (kind) {
            case 0:
                return BiConsumerCombinators.andThen(this, biConsumer);
            default:
                return BiConsumerCombinators.andThen(this, biConsumer);
        }
    }
}
