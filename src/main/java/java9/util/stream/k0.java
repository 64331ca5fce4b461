/*
 * Acts as a double-valued Sink that sends each primitive double to a SpinedBuffer.OfDouble for
 * kind 0, or to any DoubleConsumer for other kinds. Boxed input is handed to DoubleSinkHelpers,
 * begin and end do nothing, and cancellation is never requested. The int and long accept methods
 * throw IllegalStateException, so only doubles may be pushed. Only accept(double) behaves
 * differently by kind; every other method runs the same body in both branches.
 */
package java9.util.stream;

import java9.util.function.Consumer;
import java9.util.function.DoubleConsumer;

import com.elrifen.jni.function.ConsumerCombinators;
import com.elrifen.jni.function.DoubleConsumerCombinators;
import com.elrifen.jni.stream.DoubleSinkHelpers;

public final class k0 implements Sink.OfDouble {
    public final DoubleConsumer b;
    // 0: b is a SpinedBuffer.OfDouble, otherwise a plain DoubleConsumer
    public final int a;

    /**
     * The kind may be 0 only when consumer really is a SpinedBuffer.OfDouble, since accept(double)
     * casts it for that kind.
     */
    public k0(DoubleConsumer consumer, int kind) {
        this.a = kind;
        this.b = consumer;
    }

    @Override
    public final void accept(Double d) {
        switch (a) {
            case 0:
                DoubleSinkHelpers.acceptDouble(this, d);
                return;
            default:
                DoubleSinkHelpers.acceptDouble(this, d);
        }
    }

    @Override
    public final void accept(Object t) {
        switch (a) {
            case 0:
                DoubleSinkHelpers.acceptDoubleObject(this, t);
                return;
            default:
                DoubleSinkHelpers.acceptDoubleObject(this, t);
        }
    }

    /**
     * h0.d drops the size hint, so b never learns how many values to expect.
     */
    @Override
    public final void begin(long size) {
        switch (a) {
            case 0:
                h0.d(this, size);
                return;
            default:
                h0.d(this, size);
        }
    }

    /**
     * Always false through h0.e, so this sink never asks to stop early.
     */
    @Override
    public final boolean cancellationRequested() {
        switch (a) {
            case 0:
                return h0.e(this);
            default:
                return h0.e(this);
        }
    }

    @Override
    public final DoubleConsumer andThen(DoubleConsumer after) {
        switch (a) {
            case 0:
                return DoubleConsumerCombinators.andThen(this, after);
            default:
                return DoubleConsumerCombinators.andThen(this, after);
        }
    }

    @Override
    public final void end() {
        switch (a) {
            case 0:
                h0.f(this);
                return;
            default:
                h0.f(this);
        }
    }

    /**
     * h0.b rejects an int reaching this double sink with IllegalStateException, so callers must
     * convert it and use accept(double).
     */
    @Override
    public final void accept(int value) {
        switch (a) {
            case 0:
                h0.b(this, value);
                return;
            default:
                h0.b(this, value);
        }
    }

    /**
     * A long is rejected the same way, through h0.c.
     */
    @Override
    public final void accept(long value) {
        switch (a) {
            case 0:
                h0.c(this, value);
                return;
            default:
                h0.c(this, value);
        }
    }

    @Override
    public final void accept(double value) {
        switch (a) {
            // Kind 0 calls the SpinedBuffer's own accept; a ClassCastException here means kind 0
            // was paired with a consumer of another type.
            case 0:
                ((SpinedBuffer.OfDouble) b).accept(value);
                return;
            default:
                b.accept(value);
        }
    }

    /**
     * Runs this sink first and then after, treating both as plain object Consumers.
     */
    @Override
    public final Consumer andThen(Consumer after) {
        switch (a) {
            case 0:
                return ConsumerCombinators.sequence(this, after);
            default:
                return ConsumerCombinators.sequence(this, after);
        }
    }
}
