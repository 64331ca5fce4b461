/*
 * BiConsumer used as a collector accumulator step that pairs a mapper with a second operation,
 * either a BiConsumer or a Function. Each (container, element) call is passed to a static
 * Collectors routine, and the constructor used fixes kind.
 */
package com.elrifen.jni.stream;

import com.elrifen.jni.function.BiConsumerCombinators;

import java.util.Map;

import java9.util.function.BiConsumer;
import java9.util.function.Function;
import java9.util.stream.Collectors;

// Shared accumulator body; kind selects the collector step.
public final class MapMergeAccumulator implements BiConsumer
{
    /**
     * Holds a BiConsumer for kind 0 and a Function for kind 1; accept casts it back.
     */
    public final Object operation;
    public final Function mapper;
    public final int kind;

    /**
     * Argument order differs between the constructors: here the operation comes first, while in
     * the other the mapper does. Two arguments statically typed as Function select the other
     * constructor, which sets kind 1.
     */
    public MapMergeAccumulator(final java9.util.function.BiConsumer mergeFunction, final Function valueMapper)
    {
        this.kind = 0;
        this.operation = mergeFunction;
        this.mapper = valueMapper;
    }

    public MapMergeAccumulator(final Function mapper, final Function operation)
    {
        this.kind = 1;
        this.mapper = mapper;
        this.operation = operation;
    }

    @Override
    public final void accept(final Object b, final Object u)
    {
        final int kind = this.kind;
        final Function mapper = this.mapper;
        final Object operation = this.operation;
        switch (kind) {
            case 0:
                Collectors.o0((java9.util.function.BiConsumer) operation, mapper, b, u);
                break;
            default:
                // Kind 1 requires the container b to be a Map.
                Collectors.h(mapper, (Function) operation, (Map) b, u);
                break;
        }
    }

    @Override
    public final BiConsumer andThen(final BiConsumer biConsumer)
    {
        final int kind = this.kind;
        switch (kind) {
            case 0:
                return BiConsumerCombinators.andThen(this, biConsumer);
            default:
                return BiConsumerCombinators.andThen(this, biConsumer);
        }
    }
}
