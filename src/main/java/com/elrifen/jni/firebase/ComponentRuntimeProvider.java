/*
 * Firebase Provider whose get runs one of two ComponentRuntime calls on the stored registrar,
 * chosen by kind.
 */
package com.elrifen.jni.firebase;

import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.inject.Provider;

// Shared provider body; kind selects which runtime lambda is run.
public final class ComponentRuntimeProvider implements Provider
{
    public final ComponentRegistrar registrar;
    public final int kind;

    public ComponentRuntimeProvider(final ComponentRegistrar registrar, final int kind)
    {
        this.kind = kind;
        this.registrar = registrar;
    }

    @Override
    public final Object get()
    {
        final int kind = this.kind;
        // Any nonzero kind, not just 1, takes the Builder path, while kind 0 takes
        // ComponentRuntime.b. Every get call repeats the call; no result is cached here.
        if (kind != 0) {
            return ComponentRuntime.Builder.a(registrar);
        }
        return ComponentRuntime.b(registrar);
    }
}
