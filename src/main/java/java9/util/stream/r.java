package java9.util.stream;

import com.elrifen.jni.function.BiFunctionCombinators;

import java9.util.function.BiConsumer;
import java9.util.function.BiFunction;
import java9.util.function.BinaryOperator;
import java9.util.function.Function;

public final class r implements BinaryOperator {
    // Selects which of the merged operator bodies runs.
    public final int a;
    public final BiConsumer b;

    public r(BiConsumer combiner, int selector) {
        this.a = selector;
        this.b = combiner;
    }

    @Override
    public BiFunction andThen(Function after) {
        switch(a) {
            case 0:
                return BiFunctionCombinators.andThen(this, after);
            default:
                return BiFunctionCombinators.andThen(this, after);
        }
    }

    @Override
    public Object apply(Object t, Object u) {
        switch (a) {
            case 0:
                return IntPipeline.f(b, t, u);
            default:
                return LongPipeline.d(b, t, u);
        }
    }
}
