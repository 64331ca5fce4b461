package com.elrifen.jni.cloudapi;

import java9.util.function.Supplier;

public final class JoinSupplier implements Supplier {
    public final int mode;
    public final Object first;
    public final Object second;
    public final CharSequence third;

    public JoinSupplier(Object first, Object second, CharSequence third, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object get() {
        // Starts the chain without a value (mode 0, the only mode used)
        return null;
    }
}
