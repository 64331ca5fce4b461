/*
 * Binds a DistinctSpliterator to a downstream Consumer, so each element pushed into accept()
 * reaches the spliterator's static helper together with that consumer. andThen runs this consumer
 * and then the next.
 */
package java9.util.stream;

import java9.util.function.Consumer;

import com.elrifen.jni.function.ConsumerCombinators;

public final class j0 implements Consumer {

    public final StreamSpliterators.DistinctSpliterator a;
    public final Consumer b;

    public j0(StreamSpliterators.DistinctSpliterator spliterator, Consumer action) {
        this.a = spliterator;
        this.b = action;
    }

    @Override
    public final void accept(Object t) {
        StreamSpliterators.DistinctSpliterator.a(this.a, this.b, t);
    }

    @Override
    public final Consumer andThen(Consumer after) {
        return ConsumerCombinators.sequence(this, after);
    }

}
