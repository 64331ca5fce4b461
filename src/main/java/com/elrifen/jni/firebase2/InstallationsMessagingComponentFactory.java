/*
 * Implements ComponentFactory by dispatching create() on the constructor's id: 0 and 1 call two
 * different ExecutorsRegistrar methods, 2 calls FirebaseInstallationsRegistrar, and any other
 * value, negatives included, reaches FirebaseMessagingRegistrar. The container is passed through
 * as is and the callee's result is returned unchanged.
 */
package com.elrifen.jni.firebase2;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.messaging.FirebaseMessagingRegistrar;

public final class InstallationsMessagingComponentFactory implements ComponentFactory {
    public final int id;

    public InstallationsMessagingComponentFactory(int i) {
        this.id = i;
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        switch (this.id) {
            case 0:
                return ExecutorsRegistrar.a(componentContainer);
            case 1:
                return ExecutorsRegistrar.e(componentContainer);
            case 2:
                return FirebaseInstallationsRegistrar.a(componentContainer);
            default:
                return FirebaseMessagingRegistrar.a(componentContainer);
        }
    }
}
