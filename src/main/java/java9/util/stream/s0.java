/*
 * Static defaults taking a TerminalOp: b returns 0, c returns StreamShape.REFERENCE, and a runs
 * terminalOp.evaluateSequential on the given helper and spliterator.
 */
package java9.util.stream;

import java9.util.Spliterator;

public final class s0 {

    public static int b(TerminalOp terminalOp) {
        return 0;
    }

    public static StreamShape c(TerminalOp terminalOp) {
        return StreamShape.REFERENCE;
    }

    /**
     * Always takes the sequential path, whatever the spliterator holds.
     */
    public static Object a(TerminalOp terminalOp, PipelineHelper helper,
                           Spliterator spliterator) {
        return terminalOp.evaluateSequential(helper, spliterator);
    }
}
