/*
 * Adapts one AnalyticsDeferredProxy to two Firebase callback interfaces, a deferred component
 * handler and a breadcrumb source. Each call forwards the held proxy and the incoming argument to
 * a static method on AnalyticsDeferredProxy.
 */
package com.elrifen.jni.analytics;

import com.google.firebase.crashlytics.AnalyticsDeferredProxy;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

public final class CrashlyticsBridge implements BreadcrumbSource, Deferred.DeferredHandler {
    /**
     * Set once in the constructor and passed as the first argument of both forwarded calls.
     */
    public final AnalyticsDeferredProxy delegate;

    public CrashlyticsBridge(AnalyticsDeferredProxy delegate) {
        this.delegate = delegate;
    }

    @Override // com.google.firebase.inject.Deferred.DeferredHandler
    public final void handle(Provider provider) {
        AnalyticsDeferredProxy.a(this.delegate, provider);
    }

    @Override // com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource
    public final void registerBreadcrumbHandler(BreadcrumbHandler handler) {
        AnalyticsDeferredProxy.c(this.delegate, handler);
    }
}
