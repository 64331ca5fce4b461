/*
 * Two-argument consumer whose selector, fixed at construction, picks one action for accept. It can
 * pass two double or long arrays to pipeline helpers, add the second argument to a set or
 * collection, or append it to a StringBuilder. It can also combine two LongSummaryStatistics.
 */
package java9.util.stream;

import com.elrifen.jni.function.BiConsumerCombinators;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import java9.util.LongSummaryStatistics;
import java9.util.function.BiConsumer;

public final class n implements BiConsumer {
    // Selects which of the merged consumer bodies runs.
    public final int a;

    public n(int selector) {
        this.a = selector;
    }

    @Override
    public void accept(Object a, Object b) {
        // The field is read as this.a because the parameter named a hides it; the parameter a is
        // the container or accumulator, and b is the item or second accumulator.
        switch(this.a) {
            case 0:
                DoublePipeline.f((double[]) a, (double[]) b);
                break;
            case 1:
                IntPipeline.h((long[]) a, (long[]) b);
                break;
            // In cases 2 and 5, adding an element already present leaves the set unchanged; in
            // case 4 the collection's own type decides whether duplicates are kept, and add's
            // boolean result is ignored.
            case 2:
                ((Set<Object>) a).add(b);
                break;
            case 3:
                ((StringBuilder) a).append((CharSequence) b);
                break;
            case 4:
                ((Collection<Object>) a).add(b);
                break;
            case 5:
                ((LinkedHashSet<Object>) a).add(b);
                break;
            // Any selector of 6 or more, or below 0, lands here; both arguments must be
            // LongSummaryStatistics, and b's figures are combined into a.
            default:
                ((LongSummaryStatistics) a).combine((LongSummaryStatistics) b);
        }
    }

    /**
     * Every branch hands this and after to BiConsumerCombinators.andThen, so the selector does not
     * change the result.
     */
    @Override
    public BiConsumer andThen(BiConsumer after) {
        switch(a) {
            case 0:
                return BiConsumerCombinators.andThen(this, after);
            case 1:
                return BiConsumerCombinators.andThen(this, after);
            case 2:
                return BiConsumerCombinators.andThen(this, after);
            case 3:
                return BiConsumerCombinators.andThen(this, after);
            case 4:
                return BiConsumerCombinators.andThen(this, after);
            case 5:
                return BiConsumerCombinators.andThen(this, after);
            default:
                return BiConsumerCombinators.andThen(this, after);
        }
    }
}
