/*
 * Function that applies one of two static Stream routines to its argument, passing along the
 * stored BiConsumer. Kind 0 selects Stream.n and any other kind selects Stream.o. andThen and
 * compose go through FunctionDefaults for every kind.
 */
package com.elrifen.jni.stream;

import com.elrifen.jni.function.FunctionDefaults;

import java9.util.function.BiConsumer;
import java9.util.function.Function;
import java9.util.stream.Stream;

// Shared function body; kind selects which stream lambda is run.
public final class StreamApplyFunction implements Function
{
    /**
     * Not invoked here; it is only handed to the Stream routine on each apply.
     */
    public final BiConsumer consumer;
    public final int kind;

    /**
     * Kind is taken as given with no range check, so any value other than 0 behaves like 1.
     */
    public StreamApplyFunction(final java9.util.function.BiConsumer biConsumer, final int kind)
    {
        this.kind = kind;
        this.consumer = biConsumer;
    }

    @Override
    public final Function andThen(final Function function)
    {
        final int kind = this.kind;
        switch (kind) {
            case 0:
                return FunctionDefaults.andThen(this, function);
            default:
                return FunctionDefaults.andThen(this, function);
        }
    }

    @Override
    public final Object apply(final Object a)
    {
        final int kind = this.kind;
        final BiConsumer consumer = this.consumer;
        switch (kind) {
            case 0:
                return Stream.n(consumer, a);
            default:
                return Stream.o(consumer, a);
        }
    }

    @Override
    public final Function compose(final Function function)
    {
        final int kind = this.kind;
        switch (kind) {
            case 0:
                return FunctionDefaults.compose(this, function);
            default:
                return FunctionDefaults.compose(this, function);
        }
    }
}
