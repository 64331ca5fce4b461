/*
 * Pairs a ViewModel class with the function that builds it from extras, for lookup by
 * InitializerFactory.
 */
package com.elrifen.jni.viewmodel;

import com.elrifen.jni.functions.Function1;
import com.elrifen.jni.lifecycle.ViewModel;

public final class Initializer<T extends ViewModel> {
    public final Class<T> viewModelClass;
    public final Function1<ViewModelExtras, T> initializer;

    public Initializer(Class<T> cls, Function1<? super ViewModelExtras, ? extends T> function1) {
        this.viewModelClass = cls;
        // Unchecked cast narrows the wildcard function type for storage.
        this.initializer = (Function1<ViewModelExtras, T>) (Function1) function1;
    }
}
