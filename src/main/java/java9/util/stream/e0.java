/*
 * Supplies the combining step for parallel stream results as one BinaryOperator, where the kind
 * fixed at construction picks one of fifteen bodies. Kinds 0 to 3 join two Node results into a
 * ConcNode of the matching double, int, long or reference shape. Kinds 4 to 13 pass two partial
 * collector containers to a Collectors routine. Any other kind, negatives included, falls through
 * to the long[] routine at the end. Each body casts both arguments, so the kind must match the
 * container type the caller passes or a ClassCastException follows.
 */
package java9.util.stream;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import java9.util.LongSummaryStatistics;
import java9.util.function.BiFunction;
import java9.util.function.BinaryOperator;
import java9.util.function.Function;

import com.elrifen.jni.function.BiFunctionComposer;

public final class e0 implements BinaryOperator {
    // selects which combining body apply() runs
    public final int a;

    /**
     * The kind is not checked here; a value outside 0 to 13 selects the final long[] body instead
     * of failing.
     */
    public e0(int kind) {
        this.a = kind;
    }

    @Override
    public final Object apply(Object t, Object u) {
        switch(this.a) {
            case 0: {
                // t is passed to the node constructor first and u second, so the two arguments
                // must be given in that order.
                return new Nodes.ConcNode.OfDouble((Node.OfDouble)t, (Node.OfDouble)u);
            }
            case 1: {
                return new Nodes.ConcNode.OfInt((Node.OfInt)t, (Node.OfInt)u);
            }
            case 2: {
                return new Nodes.ConcNode.OfLong((Node.OfLong)t, (Node.OfLong)u);
            }
            case 3: {
                return new Nodes.ConcNode((Node)t, (Node)u);
            }
            case 4: {
                // Kinds 4 and 12 both take two Lists but reach different Collectors routines, so
                // the two constants are not interchangeable.
                return Collectors.a((List)t, (List)u);
            }
            case 5: {
                return Collectors.j0((LongSummaryStatistics)t, (LongSummaryStatistics)u);
            }
            case 6: {
                return Collectors.P((StringBuilder)t, (StringBuilder)u);
            }
            case 7: {
                return Collectors.t((Set)t, (Set)u);
            }
            case 8: {
                return Collectors.s0((Map)t, (Map)u);
            }
            case 9: {
                // Kinds 9, 11 and the fallback all take long[] pairs and kind 10 takes double[];
                // each goes to its own routine, so the array type alone does not pin down the
                // kind.
                return Collectors.O((long[])t, (long[])u);
            }
            case 10: {
                return Collectors.U((double[])t, (double[])u);
            }
            case 11: {
                return Collectors.b((long[])t, (long[])u);
            }
            case 12: {
                return Collectors.x0((List)t, (List)u);
            }
            case 13: {
                return Collectors.f0((Collection)t, (Collection)u);
            }
        }
        // Reached for every kind above 13 or below 0, since the switch has no default branch.
        return Collectors.b0((long[])t, (long[])u);
    }

    /**
     * Every kind composes the same way, so only apply() depends on the kind; after receives
     * whatever apply() returns.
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
            case 7: {
                return BiFunctionComposer.andThen(this, after);
            }
            case 8: {
                return BiFunctionComposer.andThen(this, after);
            }
            case 9: {
                return BiFunctionComposer.andThen(this, after);
            }
            case 10: {
                return BiFunctionComposer.andThen(this, after);
            }
            case 11: {
                return BiFunctionComposer.andThen(this, after);
            }
            case 12: {
                return BiFunctionComposer.andThen(this, after);
            }
            case 13: {
                return BiFunctionComposer.andThen(this, after);
            }
        }
        return BiFunctionComposer.andThen(this, after);
    }
}
