/*
 * Static helpers for a Spliterator.OfPrimitive that drain it element by element or split it.
 */
package com.elrifen.jni.streams;

import java9.util.Spliterator;

/**
 * Spliterator.OfPrimitive 辅助：逐个消费与拆分
 *
 */
public final class PrimitiveSpliteratorHelper {

    public static void forEachRemainingPrimitive(Spliterator.OfPrimitive spliterator, Object consumer) {
        // Loops until tryAdvance returns false. The consumer is passed as Object and must match
        // the spliterator's primitive consumer type.
        while (spliterator.tryAdvance(consumer)) {}
    }

    public static Spliterator trySplitPrimitive(Spliterator.OfPrimitive spliterator) {
        return spliterator.trySplit();
    }
}
