/*
 * Adapts a Sink to LongConsumer by sending each long to the sink's accept(long), while andThen
 * hands this and after to LongConsumerCombinators. Both selector branches run the same code.
 */
package java9.util.stream;

import com.elrifen.jni.function.LongConsumerCombinators;

import java9.util.function.LongConsumer;

public final class s implements LongConsumer {
    // Selects which of the merged consumer bodies runs.
    public final int a;
    public final Sink b;

    /**
     * Sink first, then selector; any selector other than 0 reaches the default branch, with the
     * same result.
     */
    public s(Sink sink, int selector) {
        this.a = selector;
        this.b = sink;
    }

    @Override
    public void accept(long value) {
        switch(a) {
            case 0:
                b.accept(value);
                break;
            default:
                b.accept(value);
        }
    }

    @Override
    public LongConsumer andThen(LongConsumer after) {
        switch(a) {
            case 0:
                return LongConsumerCombinators.andThen(this, after);
            default:
                return LongConsumerCombinators.andThen(this, after);
        }
    }
}
