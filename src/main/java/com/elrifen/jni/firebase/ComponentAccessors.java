/*
 * Static helpers that fetch components from a Firebase ComponentContainer, either by an explicit
 * Qualified key or by a class wrapped as an unqualified key. They return the instance itself, a
 * Provider, a Deferred, or the set of instances registered under the key. Each call reads the
 * container again; nothing is stored here.
 */
package com.elrifen.jni.firebase;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Qualified;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.Set;

public final class ComponentAccessors
{
    /**
     * Returns null when the container gives no provider for the key; otherwise the provider is
     * resolved at once.
     */
    public static Object getOptional(final ComponentContainer container, final Qualified qualified)
    {
        final Provider provider = container.getProvider(qualified);
        if (provider == null) {
            return null;
        }
        final Object value = provider.get();
        return value;
    }

    /**
     * The class-based lookups all wrap the class with Qualified.unqualified, so they look up the
     * unqualified key for that class.
     */
    public static Object get(final ComponentContainer container, final Class clazz)
    {
        final Qualified unqualified = Qualified.unqualified(clazz);
        final Object value = container.get(unqualified);
        return value;
    }

    public static Deferred getDeferred(final ComponentContainer container, final Class cls)
    {
        final Qualified unqualified = Qualified.unqualified(cls);
        return container.getDeferred(unqualified);
    }

    public static Provider getProvider(final ComponentContainer container, final Class cls)
    {
        final Qualified unqualified = Qualified.unqualified(cls);
        return container.getProvider(unqualified);
    }

    /**
     * The set provider is resolved immediately and its value is cast to Set.
     */
    public static Set getSet(final ComponentContainer container, final Qualified qualified)
    {
        final Provider setOfProvider = container.setOfProvider(qualified);
        final Set set = (Set) setOfProvider.get();
        return set;
    }

    public static Set getSetOf(final ComponentContainer container, final Class cls)
    {
        final Qualified unqualified = Qualified.unqualified(cls);
        return container.setOf(unqualified);
    }

    public static Provider getSetProvider(final ComponentContainer container, final Class cls)
    {
        final Qualified unqualified = Qualified.unqualified(cls);
        return container.setOfProvider(unqualified);
    }
}
