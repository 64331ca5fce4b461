/*
 * Static helpers that drain or step a PrimitiveIterator.OfLong. A LongConsumer is used directly,
 * and a plain Consumer is wrapped in BoxingLongConsumer.
 */
package com.elrifen.jni.streams;

import java9.util.Objects;
import java9.util.PrimitiveIterator;
import java9.util.function.Consumer;
import java9.util.function.LongConsumer;

/**
 * long 线性迭代消费路径，为 PrimitiveIterator.OfLong 提供辅助方法
 */
public final class LongIteratorHelper {

    public static void forEachRemainingRaw(PrimitiveIterator.OfLong iterator, Object consumer) {
        iterator.forEachRemaining((LongConsumer) consumer);
    }

    public static void forEachRemainingBoxed(PrimitiveIterator.OfLong iterator, Consumer consumer) {
        // Direct primitive path for LongConsumer instances. A null consumer skips this branch and
        // is rejected by requireNonNull below.
        if (consumer instanceof LongConsumer) {
            iterator.forEachRemaining((LongConsumer) consumer);
        } else {
            Objects.requireNonNull(consumer);
            iterator.forEachRemaining(new BoxingLongConsumer(consumer));
        }
    }

    public static void forEachRemainingLong(PrimitiveIterator.OfLong iterator, LongConsumer longConsumer) {
        // Checked up front, so a null consumer throws NullPointerException even when no elements
        // remain.
        Objects.requireNonNull(longConsumer);
        while (iterator.hasNext()) {
            longConsumer.accept(iterator.nextLong());
        }
    }

    public static Long nextLongBoxed(PrimitiveIterator.OfLong iterator) {
        return iterator.nextLong();
    }

    public static Object nextObject(PrimitiveIterator.OfLong iterator) {
        return iterator.next();
    }
}
