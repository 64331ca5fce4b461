/*
 * BiConsumer that folds one element into a long accumulation container for a collector. It passes
 * the stored ToLongFunction to one of three static Collectors routines, chosen by kind.
 */
package com.elrifen.jni.stream;

import com.elrifen.jni.function.BiConsumerCombinators;

import java9.util.LongSummaryStatistics;
import java9.util.function.BiConsumer;
import java9.util.function.ToLongFunction;
import java9.util.stream.Collectors;

// Shared accumulator body; kind selects statistics or array target.
public final class LongStatisticsAccumulator implements BiConsumer
{
    public final ToLongFunction mapper;
    public final int kind;

    public LongStatisticsAccumulator(final ToLongFunction mapper, final int kind)
    {
        this.kind = kind;
        this.mapper = mapper;
    }

    @Override
    public final void accept(final Object a, final Object t)
    {
        final int kind = this.kind;
        final ToLongFunction mapper = this.mapper;
        // Kind 0 expects LongSummaryStatistics. Kind 1 and every other kind both expect a long[]
        // but call different routines, u0 for 1 and c otherwise, so only kind tells those two
        // paths apart.
        switch (kind) {
            case 0:
                Collectors.x(mapper, (LongSummaryStatistics) a, t);
                break;
            case 1:
                Collectors.u0(mapper, (long[]) a, t);
                break;
            default:
                Collectors.c(mapper, (long[]) a, t);
                break;
        }
    }

    @Override
    public final BiConsumer andThen(final BiConsumer biConsumer)
    {
        final int kind = this.kind;
        // Every kind composes the same way.
        switch (kind) {
            case 0:
            case 1:
                return BiConsumerCombinators.andThen(this, biConsumer);
            default:
                return BiConsumerCombinators.andThen(this, biConsumer);
        }
    }
}
