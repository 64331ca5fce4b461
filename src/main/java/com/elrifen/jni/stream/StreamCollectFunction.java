/*
 * Function that runs one of three static routines on its argument using the stored operand. Two
 * Stream routines take the operand as a BiConsumer, and a Collectors routine takes it as a
 * Supplier. Kind picks the routine and so fixes the type the operand must have.
 */
package com.elrifen.jni.stream;

import com.elrifen.jni.function.FunctionDefaults;

import java9.util.function.BiConsumer;
import java9.util.function.Function;
import java9.util.function.Supplier;
import java9.util.stream.Collectors;
import java9.util.stream.Stream;

// Shared function body; kind selects which stream or collector lambda is run.
public final class StreamCollectFunction implements Function
{
    /**
     * Must be a BiConsumer when kind is 0 or 1 and a Supplier for any other kind; otherwise the
     * cast in apply throws ClassCastException.
     */
    public final Object operand;
    public final int kind;

    public StreamCollectFunction(final Object operand, final int kind)
    {
        this.kind = kind;
        this.operand = operand;
    }

    @Override
    public final Function andThen(final Function function)
    {
        final int kind = this.kind;
        switch (kind) {
            case 0:
            case 1:
                return FunctionDefaults.andThen(this, function);
            default:
                return FunctionDefaults.andThen(this, function);
        }
    }

    @Override
    public final Object apply(final Object a)
    {
        final int kind = this.kind;
        final Object operand = this.operand;
        switch (kind) {
            case 0:
                return Stream.q((BiConsumer) operand, a);
            case 1:
                return Stream.p((BiConsumer) operand, a);
            // Kinds 2 and above, and negative kinds, reach Collectors.N.
            default:
                return Collectors.N((Supplier) operand, a);
        }
    }

    @Override
    public final Function compose(final Function function)
    {
        // Composition is identical across kinds.
        final int kind = this.kind;
        switch (kind) {
            case 0:
            case 1:
                return FunctionDefaults.compose(this, function);
            default:
                return FunctionDefaults.compose(this, function);
        }
    }
}
