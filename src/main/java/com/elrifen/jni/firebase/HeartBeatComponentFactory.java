/*
 * Firebase ComponentFactory that creates a component from the stored target and the container,
 * dispatching on kind to one of two Component calls or to the heartbeat controller.
 */
package com.elrifen.jni.firebase;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.Qualified;
import com.google.firebase.heartbeatinfo.DefaultHeartBeatController;

// Shared factory body; kind selects which component factory is run.
public final class HeartBeatComponentFactory implements ComponentFactory
{
    /**
     * Its required type depends on kind: for any kind other than 0 and 1 it must be a Qualified.
     */
    public final Object target;
    public final int kind;

    public HeartBeatComponentFactory(final Object target, final int kind)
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
                return Component.a(target, container);
            case 1:
                return Component.e(target, container);
            // Negative kinds land here too. For example, kind -1 casts target to Qualified and
            // calls DefaultHeartBeatController.d.
            default:
                return DefaultHeartBeatController.d((Qualified) target, container);
        }
    }
}
