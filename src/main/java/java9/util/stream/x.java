/*
 * Builds the node from a double node builder in one static call and returns it.
 */
package java9.util.stream;

public final class x {
    public static Node a(Node.Builder.OfDouble builder) {
        return builder.build();
    }
}
