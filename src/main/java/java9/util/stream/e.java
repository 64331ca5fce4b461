/*
 * Adapts two collector helper routines to the BiConsumer interface, and the constructor used
 * decides which one runs: the consumer-first constructor sets a to 0 and the predicate-first one
 * sets a to 1. accept() passes its two arguments, along with the stored consumer and predicate, to
 * the chosen Collectors routine. andThen chains through BiConsumerCombinators.
 */
package java9.util.stream;

import java9.util.function.BiConsumer;
import java9.util.function.Predicate;

import com.elrifen.jni.function.BiConsumerCombinators;

public final class e implements BiConsumer {
    // selects which of the two bodies accept() runs
    public final int a;
    public final BiConsumer c;
    public final Predicate b_3;

    public e(BiConsumer consumer, Predicate predicate) {
        this.a = 0;
        this.c = consumer;
        this.b_3 = predicate;
    }

    public e(Predicate predicate, BiConsumer consumer) {
        this.a = 1;
        this.b_3 = predicate;
        this.c = consumer;
    }

    @Override
    public final void accept(Object t, Object u) {
        switch(this.a) {
            case 0: {
                // Kind 0 casts t to Collectors.Partition, so the first argument must be a
                // Partition or the call fails with ClassCastException.
                Collectors.q(this.c, this.b_3, (Collectors.Partition)t, u);
                return;
            }
            default: {
                Collectors.T(this.b_3, this.c, t, u);
                return;
            }
        }
    }

    @Override
    public final BiConsumer andThen(BiConsumer c) {
        switch(this.a) {
            case 0: {
                return BiConsumerCombinators.andThen(this, c);
            }
            default: {
                return BiConsumerCombinators.andThen(this, c);
            }
        }
    }
}
