/*
 * Each get() returns one of two ExecutorsRegistrar results, chosen by the constructor's id: 0
 * selects one call, every other value the other.
 */
package com.elrifen.jni.firebase2;

import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.inject.Provider;

public final class ExecutorProvider implements Provider {
    public final int id;

    public ExecutorProvider(int i) {
        this.id = i;
    }

    @Override
    public final Object get() {
        switch (this.id) {
            case 0:
                return ExecutorsRegistrar.g();
            default:
                return ExecutorsRegistrar.c();
        }
    }
}
