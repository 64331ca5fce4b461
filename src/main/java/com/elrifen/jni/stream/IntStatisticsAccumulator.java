/*
 * BiConsumer that folds one element into an int accumulation container for a collector, using the
 * stored ToIntFunction and a static Collectors routine. Kind picks whether the container is an
 * IntSummaryStatistics or an int[].
 */
package com.elrifen.jni.stream;

import com.elrifen.jni.function.BiConsumerCombinators;

import java9.util.IntSummaryStatistics;
import java9.util.function.BiConsumer;
import java9.util.function.ToIntFunction;
import java9.util.stream.Collectors;

// Shared accumulator body; kind selects statistics or array target.
public final class IntStatisticsAccumulator implements BiConsumer
{
    public final ToIntFunction mapper;
    public final int kind;

    public IntStatisticsAccumulator(final ToIntFunction mapper, final int kind)
    {
        this.kind = kind;
        this.mapper = mapper;
    }

    @Override
    public final void accept(final Object b, final Object t)
    {
        final int kind = this.kind;
        final ToIntFunction mapper = this.mapper;
        // Kind 0 expects IntSummaryStatistics and every other kind expects an int[]. This is the
        // reverse of the double accumulator, where kind 0 means the array, so kind values do not
        // carry over between the two classes.
        switch (kind) {
            case 0:
                Collectors.g(mapper, (IntSummaryStatistics) b, t);
                break;
            default:
                Collectors.Z(mapper, (int[]) b, t);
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
