/*
 * Int sink that passes each int it receives to the SpinedBuffer.OfInt given at construction. Its
 * long and double accept overloads and its begin, end and cancellation calls go, with this sink,
 * to static methods of h0. Boxed Integer values go through IntSinkHelpers.acceptInt.
 */
package java9.util.stream;

import com.elrifen.jni.function.ConsumerCombinators;
import com.elrifen.jni.function.IntConsumerCombinators;
import com.elrifen.jni.stream.IntSinkHelpers;

import java9.util.function.Consumer;
import java9.util.function.IntConsumer;

public final class l0 implements Sink.OfInt {
    /**
     * Buffer held by reference; it receives every value passed to accept(int).
     */
    public final SpinedBuffer.OfInt a;

    public l0(SpinedBuffer.OfInt buffer) {
        this.a = buffer;
    }

    @Override
    public void accept(double value) {
        h0.a(this, value);
    }

    @Override
    public Consumer<Integer> andThen(Consumer<? super Integer> after) {
        return ConsumerCombinators.andThen(this, after);
    }

    @Override
    public void begin(long size) {
        h0.d(this, size);
    }

    @Override
    public boolean cancellationRequested() {
        return h0.e(this);
    }

    @Override
    public void end() {
        h0.f(this);
    }

    /**
     * Only this overload writes to the buffer directly.
     */
    @Override
    public void accept(int value) {
        this.a.accept(value);
    }

    @Override
    public IntConsumer andThen(IntConsumer after) {
        return IntConsumerCombinators.andThen(this, after);
    }

    @Override
    public void accept(long value) {
        h0.c(this, value);
    }

    /**
     * Boxed path: hands this sink and the Integer to IntSinkHelpers.acceptInt instead of unboxing
     * here.
     */
    @Override
    public void accept(Integer value) {
        IntSinkHelpers.acceptInt(this, value);
    }
}
