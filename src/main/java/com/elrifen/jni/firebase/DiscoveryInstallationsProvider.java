/*
 * Firebase Provider that either runs component discovery for a class name or obtains
 * FirebaseInstallations for an app, chosen by kind and fed from the stored target.
 */
package com.elrifen.jni.firebase;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.ComponentDiscovery;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallations;

// Shared provider body; kind selects discovery or installations.
public final class DiscoveryInstallationsProvider implements Provider
{
    /**
     * Holds a String class name when kind is 0 and a FirebaseApp for any other kind; the wrong
     * type throws ClassCastException in get.
     */
    public final Object target;
    public final int kind;

    public DiscoveryInstallationsProvider(final Object target, final int kind)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object get()
    {
        final int kind = this.kind;
        // Nothing is cached, so every get repeats the call.
        if (kind != 0) {
            return FirebaseInstallations.a((FirebaseApp) target);
        }
        final Object target = this.target;
        final String className = (String) target;
        return ComponentDiscovery.a(className);
    }
}
