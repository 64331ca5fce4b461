/*
 * Static node helpers: a always throws IndexOutOfBoundsException, e ignores its argument, b
 * returns 0 and c returns REFERENCE. d copies the elements between two positions of a node into a
 * new node.
 */
package java9.util.stream;

import java9.util.Spliterator;
import java9.util.function.IntFunction;

public final class w {

    public static Node a(Node node, int i) {
        throw new IndexOutOfBoundsException();
    }

    public static void e(Object o) {
    }

    public static int b(Node node) {
        return 0;
    }

    public static StreamShape c(Node node) {
        return StreamShape.REFERENCE;
    }

    /**
     * Returns the node itself when the range covers all of it; otherwise it skips from elements,
     * then copies to minus from elements into a builder from Nodes.builder. Example: count 10,
     * from 2, to 5 gives size 3, skips 2 and copies elements 2, 3 and 4.
     */
    public static Node d(Node node, long from, long to, IntFunction generator) {
        if (from == 0 && to == node.count())
            return node;
        final Spliterator spliterator = node.spliterator();
        long sizeIfKnown = to - from;
        Node.Builder nb = Nodes.builder(sizeIfKnown, generator);
        nb.begin(sizeIfKnown);
        // Skipping stops early if the spliterator runs out first.
        for (int i = 0; i< from && spliterator.tryAdvance(new b(16)); i++) {
        }
        // When the range ends at the node's end, forEachRemaining copies whatever is left instead
        // of counting.
        if (to == node.count()) { // Tail of stream
            spliterator.forEachRemaining(nb);
        }
        else { // Slice of stream
            for (int i = 0; i < sizeIfKnown && spliterator.tryAdvance(nb); i++) {
            }
        }
        // The builder gets begin before any element and end before build.
        nb.end();
        return nb.build();
    }
}
