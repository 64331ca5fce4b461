/*
 * Supplier that defers a MatchOps call until get. Selector 0 passes the match kind and the object
 * as a Predicate to MatchOps.c, and any other selector passes it as a LongPredicate to MatchOps.b.
 */
package java9.util.stream;

import java9.util.function.LongPredicate;
import java9.util.function.Predicate;
import java9.util.function.Supplier;

public final class u implements Supplier {
    // Selects which of the merged supplier bodies runs.
    public final int a;
    public final MatchOps.MatchKind b;
    /**
     * Held as Object, so its real type must suit the selector or the cast in get throws
     * ClassCastException.
     */
    public final Object c;

    public u(MatchOps.MatchKind matchKind, Object predicate, int selector) {
        this.a = selector;
        this.b = matchKind;
        this.c = predicate;
    }

    @Override
    public Object get() {
        switch(a) {
            case 0:
                return MatchOps.c(b, (Predicate<Object>) c);
            default:
                return MatchOps.b(b, (LongPredicate) c);
        }
    }
}
