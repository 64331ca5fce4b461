/*
 * Supplier that defers a MatchOps call until get. Selector 0 passes the match kind and the object
 * as a DoublePredicate to MatchOps.a, and any other selector passes it as an IntPredicate to
 * MatchOps.d.
 */
package java9.util.stream;

import java9.util.function.DoublePredicate;
import java9.util.function.IntPredicate;
import java9.util.function.Supplier;

public final class v implements Supplier {
    // Selects which of the merged supplier bodies runs.
    public final int a;
    public final MatchOps.MatchKind b;
    /**
     * Held as Object, so its real type must suit the selector or the cast in get throws
     * ClassCastException.
     */
    public final Object c;

    public v(MatchOps.MatchKind matchKind, Object predicate, int selector) {
        this.a = selector;
        this.b = matchKind;
        this.c = predicate;
    }

    @Override
    public Object get() {
        switch(a) {
            case 0:
                return MatchOps.a(b, (DoublePredicate) c);
            default:
                return MatchOps.d(b, (IntPredicate) c);
        }
    }
}
