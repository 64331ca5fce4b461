/*
 * Builds the node from an int node builder in one static call and returns it.
 */
package java9.util.stream;

public final class y {
    public static Node a(Node.Builder.OfInt builder) {
        return builder.build();
    }
}
