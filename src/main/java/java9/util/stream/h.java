/*
 * Combines two partial collector containers into one, as needed when parallel results are merged,
 * with the kind fixed at construction picking one of eight bodies. Kinds 0 and 2 use the
 * containers' own merge methods, kinds 1 and 3 to 6 go to Collectors routines, and any other kind
 * combines two DoubleSummaryStatistics. Every body casts both arguments, so the kind must match
 * the container type of the collector that uses it.
 */
package java9.util.stream;

import java.util.Set;

import java9.util.DoubleSummaryStatistics;
import java9.util.IntSummaryStatistics;
import java9.util.StringJoiner;
import java9.util.function.BiFunction;
import java9.util.function.BinaryOperator;
import java9.util.function.Function;

import com.elrifen.jni.function.BiFunctionComposer;

public final class h implements BinaryOperator {
    // selects which combining body apply() runs
    public final int a;

    public h(int kind) {
        this.a = kind;
    }

    @Override
    public final Object apply(Object t, Object u) {
        switch(this.a) {
            case 0: {
                // The result is whatever PairBox.combine returns, so callers must use the return
                // value and not assume t holds the merged state.
                return ((PairBox)t).combine((PairBox)u);
            }
            case 1: {
                return Collectors.V((OptionalBox)t, (OptionalBox)u);
            }
            case 2: {
                // StringJoiner.merge appends u's joined content to t and returns t itself, so here
                // t is changed in place and also returned.
                return ((StringJoiner)t).merge((StringJoiner)u);
            }
            case 3: {
                return Collectors.J((Set)t, (Set)u);
            }
            case 4: {
                // Kinds 4 and 6 take arrays of different types, double[] and int[], and passing
                // the other type fails the cast.
                return Collectors.u((double[])t, (double[])u);
            }
            case 5: {
                return Collectors.m0((IntSummaryStatistics)t, (IntSummaryStatistics)u);
            }
            case 6: {
                return Collectors.q0((int[])t, (int[])u);
            }
        }
        // Reached for any kind above 6 or below 0.
        return Collectors.k((DoubleSummaryStatistics)t, (DoubleSummaryStatistics)u);
    }

    /**
     * Every kind composes the same way; after receives the merged container.
     */
    @Override
    public final BiFunction andThen(Function after) {
        switch(this.a) {
            case 0: {
                return BiFunctionComposer.andThen(this, after);
            }
            case 1: {
                return BiFunctionComposer.andThen(this, after);
            }
            case 2: {
                return BiFunctionComposer.andThen(this, after);
            }
            case 3: {
                return BiFunctionComposer.andThen(this, after);
            }
            case 4: {
                return BiFunctionComposer.andThen(this, after);
            }
            case 5: {
                return BiFunctionComposer.andThen(this, after);
            }
            case 6: {
                return BiFunctionComposer.andThen(this, after);
            }
        }
        return BiFunctionComposer.andThen(this, after);
    }
}
