/*
 * Adapts a Sink to LongConsumer: each long given to accept goes to the wrapped sink's
 * accept(long), and andThen passes this and after to LongConsumerCombinators.
 */
package java9.util.stream;

import com.elrifen.jni.function.LongConsumerCombinators;

import java9.util.function.LongConsumer;

public final class t implements LongConsumer {
    /**
     * Set at construction; receives every value.
     */
    public final Sink a;

    public t(Sink sink) {
        this.a = sink;
    }

    @Override
    public void accept(long value) {
        a.accept(value);
    }

    @Override
    public LongConsumer andThen(LongConsumer after) {
        return LongConsumerCombinators.andThen(this, after);
    }
}
