/*
 * Merges two partial collector results by passing the BinaryOperator given at construction to a
 * Collectors routine. The kind decides whether the partials are Partitions (kind 0),
 * ConcurrentMaps (kind 1) or, for any other kind, Object arrays. andThen composes on top of
 * apply() the same way for every kind.
 */
package java9.util.stream;

import java.util.concurrent.ConcurrentMap;

import java9.util.function.BiFunction;
import java9.util.function.BinaryOperator;
import java9.util.function.Function;

import com.elrifen.jni.function.BiFunctionComposer;

public final class f implements BinaryOperator {
    // selects which merging body apply() runs
    public final int a;
    public final BinaryOperator b;

    /**
     * The operator comes first in the parameter list but is stored in b, and the kind goes to a.
     */
    public f(BinaryOperator operator, int kind) {
        this.a = kind;
        this.b = operator;
    }

    @Override
    public final Object apply(Object t, Object u) {
        switch(this.a) {
            case 0: {
                return Collectors.D(this.b, (Collectors.Partition)t, (Collectors.Partition)u);
            }
            case 1: {
                return Collectors.t0(this.b, (ConcurrentMap)t, (ConcurrentMap)u);
            }
        }
        // Any kind other than 0 or 1 lands here, so both arguments must then be Object arrays.
        return Collectors.j(this.b, (Object[])t, (Object[])u);
    }

    @Override
    public final BiFunction andThen(Function after) {
        switch(this.a) {
            case 0: {
                return BiFunctionComposer.andThen(this, after);
            }
            case 1: {
                return BiFunctionComposer.andThen(this, after);
            }
        }
        return BiFunctionComposer.andThen(this, after);
    }
}
