/*
 * Bundles several adapters around one stored object b, with each interface method casting b to its
 * own type: a DoubleStream multi-map consumer, a Sink, one of three primitive wrapping
 * spliterators, or a Function. Only getAsBoolean() reads the kind, which chooses the spliterator
 * type; the other methods ignore it.
 */
package java9.util.stream;

import java9.util.function.BiFunction;
import java9.util.function.BooleanSupplier;
import java9.util.function.Consumer;
import java9.util.function.DoubleFunction;
import java9.util.function.Function;

import com.elrifen.jni.function.BiFunctionComposer;
import com.elrifen.jni.function.ConsumerCombinators;

public final class i0 implements Consumer, BooleanSupplier, BiFunction, DoubleFunction
{
    // selects which body getAsBoolean() runs
    public final int a;
    public final Object b;

    public i0(Object target, int kind) {
        this.a = kind;
        this.b = target;
    }

    @Override
    public final BiFunction andThen(Function after) {
        return BiFunctionComposer.andThen(this, after);
    }

    @Override
    public final Object apply(double value) {
        return DoubleStream.n((DoubleStream.DoubleMapMultiConsumer) b, value);
    }

    /**
     * Passes each element straight to the stored Sink, so b must be a Sink when this object is
     * used as a Consumer.
     */
    @Override
    public final void accept(Object t) {
        ((Sink) b).accept(t);
    }

    @Override
    public final boolean getAsBoolean() {
        // Kind 1 expects a DoubleWrappingSpliterator and kind 2 an IntWrappingSpliterator; every
        // other kind, 0 included, expects a LongWrappingSpliterator.
        switch(this.a) {
            case 1:
                return StreamSpliterators.DoubleWrappingSpliterator.a((StreamSpliterators.DoubleWrappingSpliterator) b);
            case 2:
                return StreamSpliterators.IntWrappingSpliterator.a((StreamSpliterators.IntWrappingSpliterator) b);
            default:
                return StreamSpliterators.LongWrappingSpliterator.a((StreamSpliterators.LongWrappingSpliterator) b);
        }
    }

    @Override
    public final Consumer andThen(Consumer after) {
        return ConsumerCombinators.sequence(this, after);
    }

    @Override
    public final Object apply(Object t, Object u) {
        // b must be a Function here; t and u are passed on unchanged.
        return Collectors.e0((Function) b, t, u);
    }
}
