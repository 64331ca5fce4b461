/*
 * Serializable Comparator that compares two objects through a stored key extractor. It uses
 * Comparators.e with a ToLongFunction when kind is 0 and Comparators.f with a Function otherwise.
 */
package com.elrifen.jni.streams;

import java.io.Serializable;
import java.util.Comparator;

import java9.util.Comparators;
import java9.util.function.Function;
import java9.util.function.ToLongFunction;

public final class LongKeyComparator implements Comparator, Serializable {
    /* @serial */ public final Object keyExtractor;
    /* @serial */ public final int kind;

    public LongKeyComparator(Object keyExtractor, int kind) {
        this.kind = kind;
        this.keyExtractor = keyExtractor;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int compare(Object t, Object u) {
        switch (kind) {
            case 0:
                // The extractor is cast on each comparison, so a wrong function type for kind
                // fails with ClassCastException on the first compare. Serialization needs a
                // serializable extractor instance.
                return Comparators.e((ToLongFunction) keyExtractor, t, u);
            default:
                return Comparators.f((Function) keyExtractor, t, u);
        }
    }
}
