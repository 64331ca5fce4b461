/*
 * Adapts a Sink to IntConsumer: accept sends each int to the sink's accept(int), and andThen hands
 * this and after to IntConsumerCombinators. Selectors 0, 1 and any other value run identical code.
 */
package java9.util.stream;

import com.elrifen.jni.function.IntConsumerCombinators;

import java9.util.function.IntConsumer;

public final class q implements IntConsumer {
    // Selects which of the merged consumer bodies runs.
    public final int a;
    public final Sink b;

    /**
     * The selector is stored as given and read on each call; for example 0, 1 and 7 all end in
     * b.accept(value).
     */
    public q(Sink sink, int selector) {
        this.a = selector;
        this.b = sink;
    }

    @Override
    public void accept(int value) {
        switch(a) {
            case 0:
                b.accept(value);
                break;
            case 1:
                b.accept(value);
                break;
            default:
                b.accept(value);
        }
    }

    @Override
    public IntConsumer andThen(IntConsumer after) {
        switch(a) {
            case 0:
                return IntConsumerCombinators.andThen(this, after);
            case 1:
                return IntConsumerCombinators.andThen(this, after);
            default:
                return IntConsumerCombinators.andThen(this, after);
        }
    }
}
