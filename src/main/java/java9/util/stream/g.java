/*
 * Performs the per-element or per-container step of several collectors as one BiConsumer, where t
 * is always the container that changes. For kinds 0 to 5, u is the next element or a second array.
 * Kind 6, kind 7 and the fallback instead fold a second container u into t. Nothing is returned
 * and the result lives in t, so callers must keep using the same t after the call.
 */
package java9.util.stream;

import java.util.LinkedHashSet;
import java.util.List;

import java9.util.DoubleSummaryStatistics;
import java9.util.IntSummaryStatistics;
import java9.util.StringJoiner;
import java9.util.function.BiConsumer;

import com.elrifen.jni.function.BiConsumerCombinators;

public final class g implements BiConsumer {
    // selects which accumulating body accept() runs
    public final int a;

    public g(int kind) {
        this.a = kind;
    }

    @Override
    public final void accept(Object t, Object u) {
        // Kinds 0 to 7 each have a case; any other kind, negatives included, falls through to
        // combining two IntSummaryStatistics after the switch.
        switch(this.a) {
            case 0: {
                ((PairBox)t).add(u);
                return;
            }
            case 1: {
                ((OptionalBox)t).accept(u);
                return;
            }
            case 2: {
                // Kinds 2 and 3 pass two arrays to the pipeline helpers: t and u must both be
                // double[] for kind 2 and both long[] for kind 3.
                DoublePipeline.d((double[])t, (double[])u);
                return;
            }
            case 3: {
                LongPipeline.g((long[])t, (long[])u);
                return;
            }
            // u must be a CharSequence here, or the cast fails before the joiner sees it.
            case 4: {
                ((StringJoiner)t).add((CharSequence)u);
                return;
            }
            case 5: {
                ((List)t).add(u);
                return;
            }
            // Unlike kind 5, this takes a whole set as u and copies all its entries into t.
            // Entries already in t keep their original position, because a LinkedHashSet keeps the
            // order in which each key was first inserted.
            case 6: {
                ((LinkedHashSet)t).addAll((LinkedHashSet)u);
                return;
            }
            case 7: {
                ((DoubleSummaryStatistics)t).combine((DoubleSummaryStatistics)u);
                return;
            }
        }
        ((IntSummaryStatistics)t).combine((IntSummaryStatistics)u);
    }

    /**
     * Composition is identical for every kind; the kind matters only to accept().
     */
    @Override
    public final BiConsumer andThen(BiConsumer c) {
        switch(this.a) {
            case 0: {
                return BiConsumerCombinators.andThen(this, c);
            }
            case 1: {
                return BiConsumerCombinators.andThen(this, c);
            }
            case 2: {
                return BiConsumerCombinators.andThen(this, c);
            }
            case 3: {
                return BiConsumerCombinators.andThen(this, c);
            }
            case 4: {
                return BiConsumerCombinators.andThen(this, c);
            }
            case 5: {
                return BiConsumerCombinators.andThen(this, c);
            }
            case 6: {
                return BiConsumerCombinators.andThen(this, c);
            }
            case 7: {
                return BiConsumerCombinators.andThen(this, c);
            }
        }
        return BiConsumerCombinators.andThen(this, c);
    }
}
