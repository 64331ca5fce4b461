/*
 * Int consumer with no state of its own that passes each value to the static
 * StreamSpliterators.SliceSpliterator.OfInt.a.
 */
package java9.util.stream;

import com.elrifen.jni.function.IntConsumerCombinators;

import java9.util.function.IntConsumer;

public final class o0 implements IntConsumer {
    @Override
    public void accept(int value) {
        StreamSpliterators.SliceSpliterator.OfInt.a(value);
    }

    /**
     * andThen hands this and after to IntConsumerCombinators.andThen.
     */
    @Override
    public IntConsumer andThen(IntConsumer after) {
        return IntConsumerCombinators.andThen(this, after);
    }
}
