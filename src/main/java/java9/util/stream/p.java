/*
 * Adapts a Sink to DoubleConsumer by sending each double to the sink's accept(double). Both
 * selector branches run the same call, so the selector changes no result.
 */
package java9.util.stream;

import com.elrifen.jni.function.DoubleConsumerCombinators;

import java9.util.function.DoubleConsumer;

public final class p implements DoubleConsumer {
    // Selects which of the merged consumer bodies runs.
    public final int a;
    /**
     * Sink that receives each value; never replaced after construction.
     */
    public final Sink b;

    /**
     * Sink first, then selector; any int is accepted, and values other than 0 take the default
     * branch with the same effect.
     */
    public p(Sink sink, int selector) {
        this.a = selector;
        this.b = sink;
    }

    @Override
    public void accept(double value) {
        switch(a) {
            case 0:
                b.accept(value);
                break;
            default:
                b.accept(value);
        }
    }

    @Override
    public DoubleConsumer andThen(DoubleConsumer after) {
        switch(a) {
            case 0:
                return DoubleConsumerCombinators.andThen(this, after);
            default:
                return DoubleConsumerCombinators.andThen(this, after);
        }
    }
}
