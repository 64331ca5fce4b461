/*
 * Sink that passes object items to the SpinedBuffer given at construction. Begin, end,
 * cancellation and the primitive accept calls are passed, with this sink, to static methods of h0.
 */
package java9.util.stream;

import com.elrifen.jni.function.ConsumerCombinators;

import java9.util.function.Consumer;

public final class r0 implements Sink {
    /**
     * Buffer held by reference, so the holder that passed it in sees every item added through this
     * sink.
     */
    public final SpinedBuffer a;

    public r0(SpinedBuffer buffer) {
        this.a = buffer;
    }

    @Override
    public void accept(double value) {
        h0.a(this, value);
    }

    @Override
    public Consumer andThen(Consumer after) {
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

    @Override
    public void accept(int value) {
        h0.b(this, value);
    }

    @Override
    public void accept(long value) {
        h0.c(this, value);
    }

    /**
     * Each object item is handed to the buffer's accept.
     */
    @Override
    public void accept(Object item) {
        this.a.accept(item);
    }
}
