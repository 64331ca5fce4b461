/*
 * Wraps a two-argument callback into a one-argument Consumer. For kinds 0 and 1, BiConsumer b, the
 * stored object c and each element t go to a ReferencePipeline or Collectors helper. For any other
 * kind, the two stored objects are an AtomicBoolean and a ConcurrentMap passed to the
 * DistinctOps$1 helper. andThen runs this consumer before the next one.
 */
package java9.util.stream;

import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

import java9.util.function.BiConsumer;
import java9.util.function.Consumer;

import com.elrifen.jni.function.ConsumerCombinators;

public final class g0 implements Consumer {

    // selects which body accept() runs
    public final int a;
    public final Object b;
    public final Object c;

    /**
     * first and second are stored untyped, so a mismatch with kind shows up only as a
     * ClassCastException on the first accept().
     */
    public g0(Object first, Object second, int kind) {
        this.a = kind;
        this.b = first;
        this.c = second;
    }

    @Override
    public final void accept(Object t) {
        switch (this.a) {
            case 0: {
                ReferencePipeline.e((BiConsumer) this.b, this.c, t);
                return;
            }
            case 1: {
                Collectors.s((BiConsumer) this.b, this.c, t);
                return;
            }
        }
        // Kinds other than 0 and 1 land here; b must then be an AtomicBoolean and c a
        // ConcurrentMap.
        DistinctOps$1.f((AtomicBoolean) this.b, (ConcurrentMap) this.c, t);
    }

    @Override
    public final Consumer andThen(Consumer after) {
        switch (this.a) {
            case 0: {
                return ConsumerCombinators.sequence(this, after);
            }
            case 1: {
                return ConsumerCombinators.sequence(this, after);
            }
        }
        return ConsumerCombinators.sequence(this, after);
    }

}
