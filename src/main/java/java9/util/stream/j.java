/*
 * Merges two partial results through one stored object b, chosen by kind. Kinds 0 and 1 pass b as
 * a BinaryOperator, with two Object arrays or two Maps, to Collectors routines. Any other kind
 * passes b as a BiConsumer to a DoublePipeline helper. andThen composes the same way for every
 * kind.
 */
package java9.util.stream;

import java.util.Map;

import java9.util.function.BiConsumer;
import java9.util.function.BiFunction;
import java9.util.function.BinaryOperator;
import java9.util.function.Function;

import com.elrifen.jni.function.BiFunctionComposer;

public final class j implements BinaryOperator {
    // selects which merging body apply() runs
    public final int a;
    public final Object b;

    /**
     * target is untyped; its real type must agree with kind, and this is checked only by the cast
     * inside apply().
     */
    public j(Object target, int kind) {
        this.a = kind;
        this.b = target;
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

    @Override
    public final Object apply(Object t, Object u) {
        switch(this.a) {
            case 0: {
                return Collectors.m((BinaryOperator) b, (Object[])t, (Object[])u);
            }
            case 1: {
                return Collectors.d0((BinaryOperator) b, (Map)t, (Map)u);
            }
        }
        // Reached for any kind other than 0 or 1; b must then be a BiConsumer, and t and u are
        // passed without a cast.
        return DoublePipeline.g((BiConsumer) b, t, u);
    }
}
