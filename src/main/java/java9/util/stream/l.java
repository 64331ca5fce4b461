/*
 * Returns, on each get call, an object picked by the selector fixed at construction. The choices
 * are pipeline and Collectors helper results, int and double find sinks, double and long summary
 * statistics, a StringBuilder, a HashMap or ConcurrentHashMap, or a LinkedHashSet.
 */
package java9.util.stream;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentHashMap;

import java9.util.DoubleSummaryStatistics;
import java9.util.LongSummaryStatistics;
import java9.util.function.Supplier;

public final class l implements Supplier {
    // Selects which of the merged supplier bodies runs.
    public final int a;

    /**
     * The selector is stored unchecked and read again on every get call.
     */
    public l(int selector) {
        this.a = selector;
    }

    @Override
    public Object get() {
        switch(a) {
            case 0:
                return DoublePipeline.i();
            case 1:
                return new FindOps.FindSink.OfInt();
            case 2:
                return new FindOps.FindSink.OfDouble();
            case 3:
                return LongPipeline.h();
            case 4:
                return new DoubleSummaryStatistics();
            case 5:
                return new LongSummaryStatistics();
            case 6:
                return new StringBuilder();
            case 7:
                return new HashMap<Object, Object>();
            case 8:
                return Collectors.g0();
            case 9:
                return Collectors.E();
            case 10:
                return Collectors.y();
            case 11:
                return Collectors.W();
            case 12:
                return new ConcurrentHashMap();
            // Any selector outside 0 to 12 lands here, negative ones included, so both 13 and -1
            // yield a new LinkedHashSet.
            default:
                return new LinkedHashSet();
        }
    }
}
