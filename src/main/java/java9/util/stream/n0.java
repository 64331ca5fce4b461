/*
 * Double consumer with no state of its own that passes each value to the static
 * StreamSpliterators.SliceSpliterator.OfDouble.a.
 */
package java9.util.stream;

import com.elrifen.jni.function.DoubleConsumerCombinators;

import java9.util.function.DoubleConsumer;

public final class n0 implements DoubleConsumer {
    @Override
    public void accept(double value) {
        StreamSpliterators.SliceSpliterator.OfDouble.a(value);
    }

    /**
     * Composition goes through DoubleConsumerCombinators.andThen, with this as the first consumer.
     */
    @Override
    public DoubleConsumer andThen(DoubleConsumer after) {
        return DoubleConsumerCombinators.andThen(this, after);
    }
}
