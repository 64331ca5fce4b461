/*
 * Function used as a collector finisher: apply turns a finished accumulation container into the
 * collector's result, picking the conversion by kind. The instance carries no state beyond kind,
 * so two instances with the same kind behave alike. andThen and compose delegate to
 * FunctionDefaults for every kind.
 */
package com.elrifen.jni.stream;

import com.elrifen.jni.function.FunctionDefaults;

import java.util.List;
import java.util.Map;
import java.util.Set;

import java9.util.function.Function;
import java9.util.stream.Collectors;

// Shared finisher body; kind selects which collector finisher is run.
public final class CollectorFinisher implements Function
{
    /**
     * Input type expected by kind: 0 a List, 1 a Map, 2 a StringBuilder, 3 a Set, 4, 6 and 7 a
     * long[], 5 a double[], and any other value an Object[].
     */
    public final int kind;

    public CollectorFinisher(final int kind)
    {
        this.kind = kind;
    }

    @Override
    public final Function andThen(final Function function)
    {
        final int kind = this.kind;
        switch (kind) {
            case 0:
                return FunctionDefaults.andThen(this, function);
            case 1:
                return FunctionDefaults.andThen(this, function);
            case 2:
                return FunctionDefaults.andThen(this, function);
            case 3:
                return FunctionDefaults.andThen(this, function);
            case 4:
                return FunctionDefaults.andThen(this, function);
            case 5:
                return FunctionDefaults.andThen(this, function);
            case 6:
                return FunctionDefaults.andThen(this, function);
            case 7:
                return FunctionDefaults.andThen(this, function);
            default:
                return FunctionDefaults.andThen(this, function);
        }
    }

    @Override
    public final Object apply(final Object a)
    {
        final int kind = this.kind;
        // The argument must match the type its kind expects. For example, kind 4 given a double[]
        // throws ClassCastException at the cast, before Collectors.i0 runs.
        switch (kind) {
            case 0:
                return Collectors.M((List) a);
            case 1:
                return Collectors.p((Map) a);
            case 2:
                // This is the only conversion done inline: a StringBuilder holding "ab" yields the
                // String "ab".
                return ((StringBuilder) a).toString();
            case 3:
                return Collectors.d((Set) a);
            case 4:
                return Collectors.i0((long[]) a);
            case 5:
                return Collectors.v((double[]) a);
            case 6:
                return Collectors.k0((long[]) a);
            case 7:
                return Collectors.G((long[]) a);
            // Any kind outside 0 to 7, negative kinds included, treats the input as an Object[].
            default:
                return Collectors.X((Object[]) a);
        }
    }

    @Override
    public final Function compose(final Function function)
    {
        final int kind = this.kind;
        switch (kind) {
            case 0:
                return FunctionDefaults.compose(this, function);
            case 1:
                return FunctionDefaults.compose(this, function);
            case 2:
                return FunctionDefaults.compose(this, function);
            case 3:
                return FunctionDefaults.compose(this, function);
            case 4:
                return FunctionDefaults.compose(this, function);
            case 5:
                return FunctionDefaults.compose(this, function);
            case 6:
                return FunctionDefaults.compose(this, function);
            case 7:
                return FunctionDefaults.compose(this, function);
            default:
                return FunctionDefaults.compose(this, function);
        }
    }
}
