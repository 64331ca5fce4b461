/*
 * Adapts a Sink to DoubleConsumer: each double given to accept goes to the wrapped sink's
 * accept(double), and andThen goes through DoubleConsumerCombinators.
 */
package java9.util.stream;

import com.elrifen.jni.function.DoubleConsumerCombinators;

import java9.util.function.DoubleConsumer;

public final class o implements DoubleConsumer {
    /**
     * Set once at construction; receives every value.
     */
    public final Sink a;

    public o(Sink sink) {
        this.a = sink;
    }

    @Override
    public void accept(double value) {
        a.accept(value);
    }

    @Override
    public DoubleConsumer andThen(DoubleConsumer after) {
        return DoubleConsumerCombinators.andThen(this, after);
    }
}
