/*
 * Performs the finishing step of several collectors, turning the container built during
 * accumulation into the value handed back to the caller. The kind fixed at construction picks one
 * of seven bodies. Kinds 0 and 4 call the container's own method, kinds 1, 2, 3 and 5 go to
 * Collectors helpers, and any other kind finishes an int[] container. andThen and compose wrap
 * apply() the same way for every kind.
 */
package java9.util.stream;

import java9.util.StringJoiner;
import java9.util.function.Function;

import com.elrifen.jni.function.FunctionDefaults;

public final class i implements Function {
    // selects which finishing body apply() runs
    public final int a;

    public i(int kind) {
        this.a = kind;
    }

    /**
     * after runs on the finished value that apply() returns.
     */
    @Override
    public final Function andThen(Function after) {
        switch(this.a) {
            case 0: {
                return FunctionDefaults.andThen(this, after);
            }
            case 1: {
                return FunctionDefaults.andThen(this, after);
            }
            case 2: {
                return FunctionDefaults.andThen(this, after);
            }
            case 3: {
                return FunctionDefaults.andThen(this, after);
            }
            case 4: {
                return FunctionDefaults.andThen(this, after);
            }
            case 5: {
                return FunctionDefaults.andThen(this, after);
            }
        }
        return FunctionDefaults.andThen(this, after);
    }

    @Override
    public final Object apply(Object t) {
        switch(this.a) {
            case 0: {
                // Kind 0 returns what PairBox.get gives back, not the box itself.
                return ((PairBox)t).get();
            }
            case 1: {
                return Collectors.L((OptionalBox)t);
            }
            case 2: {
                return Collectors.CollectorImpl.a(t);
            }
            case 3: {
                return Collectors.S((Object[])t);
            }
            case 4: {
                // Kind 4 produces the joined text as a String, so the joiner's prefix, delimiters
                // and suffix all appear in the result.
                return ((StringJoiner)t).toString();
            }
            case 5: {
                return Collectors.l((double[])t);
            }
        }
        // Reached for any kind above 5 or below 0; t must then be an int[].
        return Collectors.z((int[])t);
    }

    /**
     * before runs first and its result becomes t here, so it must produce the container type the
     * kind expects.
     */
    @Override
    public final Function compose(Function before) {
        switch(this.a) {
            case 0: {
                return FunctionDefaults.compose(this, before);
            }
            case 1: {
                return FunctionDefaults.compose(this, before);
            }
            case 2: {
                return FunctionDefaults.compose(this, before);
            }
            case 3: {
                return FunctionDefaults.compose(this, before);
            }
            case 4: {
                return FunctionDefaults.compose(this, before);
            }
            case 5: {
                return FunctionDefaults.compose(this, before);
            }
        }
        return FunctionDefaults.compose(this, before);
    }
}
