/*
 * Returns, on each get call, an object picked by the selector fixed at construction. The choices
 * are pipeline and Collectors helper results, reference and long find sinks, or a new ArrayList,
 * IntSummaryStatistics or HashSet.
 */
package java9.util.stream;

import java.util.ArrayList;
import java.util.HashSet;

import java9.util.IntSummaryStatistics;
import java9.util.function.Supplier;

public final class m implements Supplier {
    // Selects which of the merged supplier bodies runs.
    public final int a;

    public m(int selector) {
        this.a = selector;
    }

    @Override
    public Object get() {
        switch(a) {
            case 0:
                return DoublePipeline.h();
            case 1:
                return new FindOps.FindSink.OfRef();
            case 2:
                return new FindOps.FindSink.OfLong();
            case 3:
                return IntPipeline.g();
            case 4:
                return new ArrayList();
            case 5:
                return new IntSummaryStatistics();
            case 6:
                return new HashSet();
            case 7:
                return Collectors.i();
            // Every selector other than 0 to 7, such as 8 or -1, reaches Collectors.n().
            default:
                return Collectors.n();
        }
    }
}
