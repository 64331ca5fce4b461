/*
 * Bundles several single-method adapters around one stored object b. Each interface method casts b
 * to the type it needs: an IntStream or LongStream multi-map consumer, an IntFunction, a List, a
 * WrappingSpliterator or a Function. Only apply(long) reads the kind, so the constructor's kind
 * matters only when the object is used as a LongFunction.
 */
package java9.util.stream;

import java.util.List;

import java9.util.function.BiFunction;
import java9.util.function.BooleanSupplier;
import java9.util.function.Consumer;
import java9.util.function.Function;
import java9.util.function.IntFunction;
import java9.util.function.LongFunction;

import com.elrifen.jni.function.BiFunctionComposer;
import com.elrifen.jni.function.ConsumerCombinators;

public final class f0 implements LongFunction, BooleanSupplier, BiFunction, IntFunction, Consumer
{
    // selects which body apply(long) runs
    public final int a;
    public final Object b;

    public f0(Object target, int kind) {
        this.a = kind;
        this.b = target;
    }

    @Override
    public final BiFunction andThen(Function after) {
        return BiFunctionComposer.andThen(this, after);
    }

    @Override
    public final Object apply(int value) {
        return IntStream.n((IntStream.IntMapMultiConsumer) b, value);
    }

    /**
     * Appends each accepted element to b, so b must be a List that accepts additions when this
     * object is used as a Consumer.
     */
    @Override
    public final void accept(Object t) {
        ((List) b).add(t);
    }

    @Override
    public final boolean getAsBoolean() {
        return StreamSpliterators.WrappingSpliterator.a((StreamSpliterators.WrappingSpliterator) b);
    }

    @Override
    public final Consumer andThen(Consumer after) {
        return ConsumerCombinators.sequence(this, after);
    }

    /**
     * Kind 0 treats b as an IntFunction and passes the long to the OfRef collector task helper.
     * Any other kind treats b as a LongStream multi-map consumer and passes the same long to
     * LongStream.n.
     */
    @Override
    public final Object apply(long size) {
        switch (a)
        {
            case 0:
                return Nodes.CollectorTask.OfRef.a((IntFunction) b, size);
            default:
                return LongStream.n((LongStream.LongMapMultiConsumer) b, size);
        }
    }

    @Override
    public final Object apply(Object t, Object u) {
        // b must be a Function here; t and u are passed on unchanged.
        return Collectors.F((Function) b, t, u);
    }
}
