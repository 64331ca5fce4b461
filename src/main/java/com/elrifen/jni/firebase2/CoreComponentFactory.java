/*
 * Implements ComponentFactory by dispatching create() on an id fixed at construction: 0 and 1 call
 * two different ExecutorsRegistrar methods, 2 calls TransportRegistrar, and any other value falls
 * through to DefaultUserAgentPublisher; each receives the same container and its result is
 * returned unchanged.
 */
package com.elrifen.jni.firebase2;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;

public final class CoreComponentFactory implements ComponentFactory {
    public final int id;

    public CoreComponentFactory(int i) {
        this.id = i;
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        switch (this.id) {
            case 0:
                return ExecutorsRegistrar.h(componentContainer);
            case 1:
                return ExecutorsRegistrar.f(componentContainer);
            case 2:
                return TransportRegistrar.a(componentContainer);
            default:
                return DefaultUserAgentPublisher.a(componentContainer);
        }
    }
}
