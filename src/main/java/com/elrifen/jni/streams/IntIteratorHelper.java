/*
 * Static helpers that drain or step a PrimitiveIterator.OfInt. IntConsumer arguments stay on the
 * primitive path, and plain Consumers are wrapped in BoxingIntConsumer.
 */
package com.elrifen.jni.streams;

import java9.util.Objects;
import java9.util.PrimitiveIterator;
import java9.util.function.Consumer;
import java9.util.function.IntConsumer;

/**
 * int 迭代单点递进路径，为 PrimitiveIterator.OfInt 提供辅助方法
 */
public final class IntIteratorHelper {

    public static void forEachRemainingRaw(PrimitiveIterator.OfInt iterator, Object consumer) {
        iterator.forEachRemaining((IntConsumer) consumer);
    }

    public static void forEachRemainingBoxed(PrimitiveIterator.OfInt iterator, Consumer consumer) {
        // An IntConsumer is used as is, with no per-element boxing. A null consumer is not an
        // instance, so it falls to the null check in the else branch.
        if (consumer instanceof IntConsumer) {
            iterator.forEachRemaining((IntConsumer) consumer);
        } else {
            Objects.requireNonNull(consumer);
            iterator.forEachRemaining(new BoxingIntConsumer(consumer, 0));
        }
    }

    public static void forEachRemainingInt(PrimitiveIterator.OfInt iterator, IntConsumer intConsumer) {
        // The null check runs before any element is read, so it fails even on an empty iterator.
        Objects.requireNonNull(intConsumer);
        while (iterator.hasNext()) {
            intConsumer.accept(iterator.nextInt());
        }
    }

    public static Integer nextIntBoxed(PrimitiveIterator.OfInt iterator) {
        return iterator.nextInt();
    }

    public static Object nextObject(PrimitiveIterator.OfInt iterator) {
        return iterator.next();
    }
}
