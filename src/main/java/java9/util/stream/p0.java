/*
 * Long consumer with no state of its own that passes each value to the static
 * StreamSpliterators.SliceSpliterator.OfLong.a; andThen goes through LongConsumerCombinators.
 */
package java9.util.stream;

import com.elrifen.jni.function.LongConsumerCombinators;

import java9.util.function.LongConsumer;

public final class p0 implements LongConsumer {
    @Override
    public void accept(long value) {
        StreamSpliterators.SliceSpliterator.OfLong.a(value);
    }

    @Override
    public LongConsumer andThen(LongConsumer after) {
        return LongConsumerCombinators.andThen(this, after);
    }
}
