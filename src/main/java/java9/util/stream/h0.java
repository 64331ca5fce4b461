package java9.util.stream;

public final class h0 {

    // cancellation is never requested
    public static boolean e(Sink sink) {
        // Always false, so a sink using this never cuts a traversal short.
        return false;
    }

    // no-op end
    public static void f(Sink sink) {
    }

    // no-op begin
    public static void d(Sink sink, long l) {
    }

    // rejects a double pushed into a sink of another shape
    public static void a(Sink sink, double d) {
        // The three methods below always throw, so a value of the wrong primitive shape fails
        // loudly instead of being converted.
        throw new IllegalStateException("called wrong accept method");
    }

    // rejects an int pushed into a sink of another shape
    public static void b(Sink sink, int i) {
        throw new IllegalStateException("called wrong accept method");
    }

    // rejects a long pushed into a sink of another shape
    public static void c(Sink sink, long l) {
        throw new IllegalStateException("called wrong accept method");
    }

}
