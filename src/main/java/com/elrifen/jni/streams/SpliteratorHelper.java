/*
 * Static helpers for java9 Spliterators that drain elements, read the size and test characteristic
 * bits.
 */
package com.elrifen.jni.streams;

import java.util.Comparator;

import java9.util.Spliterator;
import java9.util.function.Consumer;

/**
 * 通用 Spliterator 静态辅助集合
 *
 */
public final class SpliteratorHelper {

    public static void forEachRemainingSpliterator(Spliterator spliterator, Consumer consumer) {
        while (spliterator.tryAdvance(consumer)) {}
    }

    public static Comparator<?> comparatorUnsupported(Spliterator<?> spliterator) {
        // Always throws IllegalStateException, whatever the spliterator.
        throw new IllegalStateException();
    }

    public static long getExactSizeIfKnown(Spliterator<?> spliterator) {
        // Without the SIZED bit the result is -1. Otherwise it is estimateSize, which is exact for
        // a SIZED spliterator.
        return (spliterator.characteristics() & Spliterator.SIZED) == 0
            ? 0xFFFFFFFF_FFFFFFFFL // -1L
            : spliterator.estimateSize();
    }

    public static boolean hasAllCharacteristics(Spliterator<?> spliterator, int characteristics) {
        // With characteristics 0x50, a mask of 0x40 gives true and a mask of 0x41 gives false. A
        // mask of 0 always gives true.
        return (spliterator.characteristics() & characteristics) == characteristics;
    }
}
