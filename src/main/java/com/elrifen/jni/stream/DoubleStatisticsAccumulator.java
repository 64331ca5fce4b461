package com.elrifen.jni.stream;

import com.elrifen.jni.function.BiConsumerCombinators;

import java9.util.DoubleSummaryStatistics;
import java9.util.function.BiConsumer;
import java9.util.function.ToDoubleFunction;
import java9.util.stream.Collectors;

// Shared accumulator body; kind selects array or statistics target.
public final class DoubleStatisticsAccumulator implements BiConsumer
{
    public final ToDoubleFunction mapper;
    public final int kind;

    public DoubleStatisticsAccumulator(final ToDoubleFunction mapper, final int kind)
    {
        this.kind = kind;
        this.mapper = mapper;
    }

    @Override
    public final void accept(final Object a, final Object t)
    {
        final int kind = this.kind;
        final ToDoubleFunction mapper = this.mapper;
        // Kind 0 expects a double[] container and every other kind expects
        // DoubleSummaryStatistics, so a mismatch throws ClassCastException.
        switch (kind) {
            case 0:
                Collectors.r(mapper, (double[]) a, t);
                break;
            default:
                Collectors.R(mapper, (DoubleSummaryStatistics) a, t);
                break;
        }
    }

    @Override
    public final BiConsumer andThen(final BiConsumer biConsumer)
    {
        final int kind = this.kind;
        // Composition is the same for each kind.
        switch (kind) {
            case 0:
                return BiConsumerCombinators.andThen(this, biConsumer);
            default:
                return BiConsumerCombinators.andThen(this, biConsumer);
        }
    }
}
