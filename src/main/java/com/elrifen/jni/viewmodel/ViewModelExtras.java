/*
 * Holds view model creation extras in an insertion-ordered map; EmptyExtras.EMPTY is a shared
 * instance with no entries added here.
 */
package com.elrifen.jni.viewmodel;

import java.util.LinkedHashMap;

public abstract class ViewModelExtras {
    public final LinkedHashMap extras = new LinkedHashMap<>();

    public static final class EmptyExtras extends ViewModelExtras {
        public static final EmptyExtras EMPTY = new EmptyExtras();
    }
}
