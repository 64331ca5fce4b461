/*
 * BiConsumer used as a grouping accumulator step. For each (map, element) call it passes the
 * stored mapper, supplier and accumulator, plus the map and the element, to one of two static
 * Collectors routines. Kind 0 targets a ConcurrentMap and any other kind targets a plain Map.
 */
package com.elrifen.jni.stream;

import com.elrifen.jni.function.BiConsumerCombinators;

import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import java9.util.function.BiConsumer;
import java9.util.function.Function;
import java9.util.function.Supplier;
import java9.util.stream.Collectors;

// Shared accumulator body; kind selects concurrent or plain map grouping.
public final class MapCollectorAccumulator implements BiConsumer
{
    /**
     * These three are passed unchanged to the Collectors routine in accept; none is called
     * directly here.
     */
    public final Supplier supplier;
    public final Function mapper;
    public final BiConsumer accumulator;
    public final int kind;

    public MapCollectorAccumulator(final Function mapper, final Supplier supplier, final BiConsumer accumulator, final int kind)
    {
        this.kind = kind;
        this.mapper = mapper;
        this.supplier = supplier;
        this.accumulator = accumulator;
    }

    @Override
    public final void accept(final Object b, final Object common)
    {
        final int kind = this.kind;
        final Supplier supplier = this.supplier;
        final Function mapper = this.mapper;
        final BiConsumer accumulator = this.accumulator;
        switch (kind) {
            case 0:
                // The cast requires a ConcurrentMap, so a HashMap container with kind 0 throws
                // ClassCastException.
                Collectors.w(mapper, supplier, accumulator, (ConcurrentMap) b, common);
                break;
            default:
                Collectors.a0(mapper, supplier, accumulator, (Map) b, common);
                break;
        }
    }

    @Override
    public final BiConsumer andThen(final BiConsumer biConsumer)
    {
        // Composition is identical for every kind.
        final int kind = this.kind;
        switch (kind) {
            case 0:
                return BiConsumerCombinators.andThen(this, biConsumer);
            default:
                return BiConsumerCombinators.andThen(this, biConsumer);
        }
    }
}
