/*
 * Function that passes the stored Supplier and its argument to one of two static Collectors
 * routines: Collectors.I for kind 0 and Collectors.H for any other kind. andThen and compose
 * delegate to FunctionDefaults regardless of kind.
 */
package com.elrifen.jni.stream;

import com.elrifen.jni.function.FunctionDefaults;

import java9.util.function.Function;
import java9.util.function.Supplier;
import java9.util.stream.Collectors;

// Shared function body; kind selects which collector lambda is run.
public final class SupplierFunction implements Function
{
    /**
     * Only passed on to the Collectors routine; apply itself never calls get on it.
     */
    public final Supplier supplier;
    public final int kind;

    /**
     * There is no range check, so kind 5 behaves exactly like kind 1.
     */
    public SupplierFunction(final Supplier supplier, final int kind)
    {
        this.kind = kind;
        this.supplier = supplier;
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
        final Supplier supplier = this.supplier;
        switch (kind) {
            case 0:
                return Collectors.I(supplier, a);
            default:
                return Collectors.H(supplier, a);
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
