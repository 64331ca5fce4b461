package com.elrifen.jni.streams;

import java.io.Serializable;
import java.util.Comparator;

import java9.util.Comparators;
import java9.util.function.ToDoubleFunction;
import java9.util.function.ToIntFunction;

/**
 * 基于 keyExtractor 提取键进行大小比较（int / double）
 *
 * @see Comparators#b(ToIntFunction, Object, Object)
 * @see Comparators#d(ToDoubleFunction, Object, Object)
 */
public final class KeyExtractorComparator implements Comparator, Serializable {
    /* @serial */ public final Object keyExtractor;
    /* @serial */ public final int kind;

    /**
     * kind 为 0 时按 int 键比较，否则按 double 键比较。
     *
     * @param keyExtractor
     * @param kind
     */
    public KeyExtractorComparator(Object keyExtractor, int kind) {
        // Serializing this comparator also serializes keyExtractor, so keyExtractor must itself be
        // serializable.
        this.kind = kind;
        this.keyExtractor = keyExtractor;
    }

    /**
     * The extractor is cast on every compare, so one of the wrong type fails with
     * ClassCastException here, not in the constructor.
     */
    @Override
    @SuppressWarnings("unchecked")
    public int compare(Object t1, Object t2) {
        switch (kind) {
            case 0:
                return Comparators.b((ToIntFunction) keyExtractor, t1, t2);
            default:
                return Comparators.d((ToDoubleFunction) keyExtractor, t1, t2);
        }
    }
}
