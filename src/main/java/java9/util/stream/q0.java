/*
 * Sink over a Consumer: object items go straight to the wrapped consumer. Begin, end, cancellation
 * and the int, long and double accept calls are passed, with this sink, to static methods of h0.
 */
package java9.util.stream;

import com.elrifen.jni.function.ConsumerCombinators;

import java9.util.function.Consumer;

public final class q0 implements Sink {
    /**
     * Set once at construction; receives every object item.
     */
    public final Consumer a;

    public q0(Consumer consumer) {
        this.a = consumer;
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
     * Only this object path reaches the consumer; primitive values are never handed to it here.
     */
    @Override
    public void accept(Object item) {
        this.a.accept(item);
    }
}
