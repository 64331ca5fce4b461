/*
 * Firebase ComponentFactory that builds a component from the stored target and the container by
 * dispatching on kind to one of four static factory calls.
 */
package com.elrifen.jni.firebase;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.crashlytics.CrashlyticsRegistrar;

// Shared factory body; kind selects which component factory is run.
public final class CrashlyticsComponentFactory implements ComponentFactory
{
    /**
     * Typed as Object because the type it must hold depends on kind; for kinds other than 0, 1 and
     * 2 it must be a CrashlyticsRegistrar.
     */
    public final Object target;
    public final int kind;

    public CrashlyticsComponentFactory(final Object target, final int kind)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object create(final ComponentContainer container)
    {
        final int kind = this.kind;
        final Object target = this.target;
        switch (kind) {
            case 0:
                return Component.d(target, container);
            case 1:
                return Component.b(target, container);
            case 2:
                return Component.c(target, container);
            // Every kind outside 0 to 2, including negative ones, reaches this cast, so a target
            // of any other type throws ClassCastException here.
            default:
                return CrashlyticsRegistrar.a((CrashlyticsRegistrar) target, container);
        }
    }
}
