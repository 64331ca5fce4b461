/*
 * Gathers many small stream callbacks into one class implementing twelve functional interfaces,
 * with the kind chosen at construction steering the methods that have more than one body. A single
 * instance answers whichever interface its caller sees. Methods that never read the kind always
 * run one body. In methods that branch, any kind not named in a case falls through to the last
 * body instead of failing.
 */
package java9.util.stream;

import java9.lang.Integers;
import java9.util.DoubleSummaryStatistics;
import java9.util.IntSummaryStatistics;
import java9.util.Optional;
import java9.util.OptionalLong;
import java9.util.function.Consumer;
import java9.util.function.DoubleBinaryOperator;
import java9.util.function.IntBinaryOperator;
import java9.util.function.IntFunction;
import java9.util.function.LongBinaryOperator;
import java9.util.function.LongFunction;
import java9.util.function.ObjDoubleConsumer;
import java9.util.function.ObjIntConsumer;
import java9.util.function.ObjLongConsumer;
import java9.util.function.Predicate;
import java9.util.function.ToDoubleFunction;
import java9.util.function.ToLongFunction;

import com.elrifen.jni.function.ConsumerCombinators;
import com.elrifen.jni.function.PredicateDefaults;

public final class k implements ToDoubleFunction, ObjDoubleConsumer, IntFunction, ObjLongConsumer, ToLongFunction, LongFunction, Consumer, DoubleBinaryOperator, Predicate, ObjIntConsumer, IntBinaryOperator, LongBinaryOperator
{
    // selects which body the overloaded methods run
    public final int a;

    public k(int kind) {
        this.a = kind;
    }

    @Override
    public final Predicate and(Predicate other) {
        switch (a) {
            case 14:
                return PredicateDefaults.and(this, other);
        }
        return PredicateDefaults.and(this, other);
    }

    @Override
    public final double applyAsDouble(double left, double right) {
        // Ignores the kind and returns the smaller argument through Math.min, so a NaN in either
        // input gives NaN and -0.0 counts as smaller than 0.0.
        return Math.min(left, right);
    }

    @Override
    public final Consumer andThen(Consumer after) {
        return ConsumerCombinators.sequence(this, after);
    }

    /**
     * Kinds 2, 9 and 10 hand value to the ForEachOps or WhileOps helpers; every other kind returns
     * value itself.
     */
    @Override
    public final Object apply(int value) {
        switch (a) {
            case 2:
                return ForEachOps.ForEachOrderedTask.a(value);
            case 9:
                return WhileOps.b(value);
            case 10:
                return WhileOps.a(value);
        }
        // Autoboxing makes this an Integer; for example, apply(7) with kind 0 yields Integer 7.
        return value;
    }

    @Override
    public final void accept(Object t, double value) {
        switch (a) {
            // Kind 1 adds value to a double[] through the pipeline helper, and every other kind
            // feeds a DoubleSummaryStatistics, so t's type must match the kind.
            case 1:
                DoublePipeline.e((double[]) t, value);
                return;
        }
        ((DoubleSummaryStatistics) t).accept(value);
    }

    @Override
    public final int applyAsInt(int left, int right) {
        switch (a) {
            // Kind 18 adds the two ints through Integers.sum; every other kind returns the larger
            // one, so applyAsInt(3, 5) gives 5 for kind 0.
            case 18:
                return Integers.sum(left, right);
        }
        return Math.max(left, right);
    }

    @Override
    public final long applyAsLong(long left, long right) {
        // Always the larger value, whatever the kind.
        return Math.max(left, right);
    }

    @Override
    public final Predicate negate() {
        switch (a) {
            case 14:
                return PredicateDefaults.negate(this);
        }
        return PredicateDefaults.negate(this);
    }

    /**
     * Ignores the kind and hands every element to the static helper of the OfRef slice
     * spliterator.
     */
    @Override
    public final void accept(Object t) {
        StreamSpliterators.SliceSpliterator.OfRef.a(t);
    }

    /**
     * t must be an IntSummaryStatistics; the kind is not consulted.
     */
    @Override
    public final void accept(Object t, int value) {
        ((IntSummaryStatistics) t).accept(value);
    }

    /**
     * Kinds 5, 6 and 7 pass value to the double, int and long node builder factories, and every
     * other kind returns value itself.
     */
    @Override
    public final Object apply(long value) {
        switch (a) {
            case 5:
                return Nodes.doubleBuilder(value);
            case 6:
                return Nodes.intBuilder(value);
            case 7:
                return Nodes.longBuilder(value);
        }
        // Autoboxing makes this a Long; for example, apply(4L) with kind 0 yields Long 4.
        return value;
    }

    @Override
    public final Predicate or(Predicate other) {
        switch (a) {
            case 14:
                return PredicateDefaults.or(this, other);
        }
        return PredicateDefaults.or(this, other);
    }

    @Override
    public final double applyAsDouble(Object value) {
        // Every kind casts the argument to Double, so any other boxed type fails with
        // ClassCastException.
        return DoublePipeline.k((Double) value);
    }

    @Override
    public final long applyAsLong(Object value) {
        // Kind 4 requires a Long argument, while every other kind passes the raw object to the
        // Collectors helper without a cast.
        switch (a) {
            case 4:
                return LongPipeline.f((Long) value);
        }
        return Collectors.h0(value);
    }

    @Override
    public final boolean test(Object t) {
        // Kind 14 tests an Optional and every other kind an OptionalLong; both report whether a
        // value is present.
        switch (a) {
            case 14:
                return ((Optional) t).isPresent();
        }
        return ((OptionalLong) t).isPresent();
    }

    @Override
    public final void accept(Object t, long value) {
        // Ignores the kind; t must be a long[].
        LongPipeline.e((long[]) t, value);
    }
}
