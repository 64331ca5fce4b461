/*
 * Builds view models by matching the requested class against a fixed list of initializers and
 * calling the matching builder with the supplied extras.
 */
package com.elrifen.jni.viewmodel;

import androidx.lifecycle.o;

import com.elrifen.jni.kotlin.Intrinsics;
import com.elrifen.jni.lifecycle.ViewModel;

public final class InitializerFactory implements o.b {
    public final Initializer<?>[] initializers;

    public InitializerFactory(Initializer<?>... initializers) {
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override // androidx.lifecycle.o.b
    public final ViewModel a(Class cls) {
        // The one-argument form always throws; only b, which takes extras, builds view models.
        throw new UnsupportedOperationException(
                "Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.");
    }

    @Override // androidx.lifecycle.o.b
    public final ViewModel b(Class cls, MutableExtras mutableExtras) {
        Initializer<?>[] initializerArr = this.initializers;
        ViewModel viewModel = null;
        // The loop does not stop at a match: each initializer for cls is invoked, the last decides
        // the result, and a non-ViewModel result resets it to null.
        for (Initializer<?> initializer : initializerArr) {
            if (Intrinsics.areEqual(initializer.viewModelClass, cls)) {
                Object invoke = initializer.initializer.invoke(mutableExtras);
                if (invoke instanceof ViewModel) {
                    viewModel = (ViewModel) invoke;
                } else {
                    viewModel = null;
                }
            }
        }
        // No match, or a last match returning null or a non-ViewModel, ends in
        // IllegalArgumentException.
        if (viewModel != null) {
            return viewModel;
        }
        throw new IllegalArgumentException("No initializer set for given class " + cls.getName());
    }
}
