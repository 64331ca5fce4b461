/*
 * Builds the node from a long node builder in one static call and returns it.
 */
package java9.util.stream;

public final class z {
    public static Node a(Node.Builder.OfLong builder) {
        return builder.build();
    }
}
