/*
 * Extras map that starts as a copy of another extras' entries, or of the empty singleton's, and
 * can be added to afterwards.
 */
package com.elrifen.jni.viewmodel;

import com.elrifen.jni.kotlin.Intrinsics;

public final class MutableExtras extends ViewModelExtras {
    public MutableExtras() {
        this(ViewModelExtras.EmptyExtras.EMPTY);
    }

    public MutableExtras(ViewModelExtras viewModelExtras) {
        Intrinsics.checkNotNullParameter(viewModelExtras, "initialExtras");
        this.extras.putAll(viewModelExtras.extras);
    }
}
