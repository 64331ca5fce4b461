/*
 * Long sink that passes each long to the LongConsumer given at construction, with the selector
 * choosing how. Selector 0 first casts the consumer to SpinedBuffer.OfLong, and any other value
 * calls it as a plain LongConsumer. Every other method makes the same call in both branches, to h0
 * or to a combinator class, so the selector changes behaviour only in accept(long).
 */
package java9.util.stream;

import com.elrifen.jni.function.ConsumerCombinators;
import com.elrifen.jni.function.LongConsumerCombinators;
import com.elrifen.jni.stream.LongSinkHelpers;

import java9.util.function.Consumer;
import java9.util.function.LongConsumer;

public final class m0 implements Sink.OfLong {
    // Selects which of the merged sink bodies runs.
    public final int a;
    /**
     * Target of accept(long); with selector 0 it must be a SpinedBuffer.OfLong, or the cast throws
     * ClassCastException at the first value.
     */
    public final LongConsumer b;

    /**
     * Arguments come consumer first, then selector, the reverse of the field order.
     */
    public m0(LongConsumer consumer, int selector) {
        this.a = selector;
        this.b = consumer;
    }

    @Override
    public void accept(double value) {
        switch(a) {
            case 0:
                h0.a(this, value);
                break;
            default:
                h0.a(this, value);
        }
    }

    @Override
    public Consumer<Long> andThen(Consumer<? super Long> after) {
        switch(a) {
            case 0:
                return ConsumerCombinators.andThen(this, after);
            default:
                return ConsumerCombinators.andThen(this, after);
        }
    }

    @Override
    public void begin(long size) {
        switch(a) {
            case 0:
                h0.d(this, size);
                break;
            default:
                h0.d(this, size);
        }
    }

    @Override
    public boolean cancellationRequested() {
        switch(a) {
            case 0:
                return h0.e(this);
            default:
                return h0.e(this);
        }
    }

    @Override
    public void end() {
        switch(a) {
            case 0:
                h0.f(this);
                break;
            default:
                h0.f(this);
        }
    }

    /**
     * Int values are not taken directly; both branches pass them, with this sink, to h0.b.
     */
    @Override
    public void accept(int value) {
        switch(a) {
            case 0:
                h0.b(this, value);
                break;
            default:
                h0.b(this, value);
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

    @Override
    public void accept(long value) {
        // Example: selector 0 with a SpinedBuffer.OfLong target calls the buffer's own accept,
        // while selector 1 with any LongConsumer calls it directly.
        switch (a) {
            case 0:
                ((SpinedBuffer.OfLong) b).accept(value);
                break;
            default:
                b.accept(value);
        }
    }

    @Override
    public void accept(Long value) {
        // Boxed Long values are handed, with this sink, to LongSinkHelpers.acceptLong instead of
        // being unboxed here.
        switch(a) {
            case 0:
                LongSinkHelpers.acceptLong(this, value);
                break;
            default:
                LongSinkHelpers.acceptLong(this, value);
        }
    }
}
