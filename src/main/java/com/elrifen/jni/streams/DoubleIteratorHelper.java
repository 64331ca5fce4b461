/*
 * Static helpers that drain or step a PrimitiveIterator.OfDouble. When only a plain Consumer is
 * given, they switch from the primitive DoubleConsumer path to boxing through
 * BoxingDoubleConsumer.
 */
package com.elrifen.jni.streams;

import java9.util.Objects;
import java9.util.PrimitiveIterator;
import java9.util.function.Consumer;
import java9.util.function.DoubleConsumer;

/**
 * double 线性迭代消费路径，为 PrimitiveIterator.OfDouble 提供辅助方法
 */
public final class DoubleIteratorHelper {

    public static void forEachRemainingRaw(PrimitiveIterator.OfDouble iterator, Object consumer) {
        iterator.forEachRemaining((DoubleConsumer) consumer);
    }

    public static void forEachRemainingBoxed(PrimitiveIterator.OfDouble iterator, Consumer consumer) {
        // A consumer that already implements DoubleConsumer is passed straight through, which
        // avoids boxing each element. A null consumer fails the instanceof test and reaches the
        // null check below.
        if (consumer instanceof DoubleConsumer) {
            iterator.forEachRemaining((DoubleConsumer) consumer);
        } else {
            Objects.requireNonNull(consumer);
            iterator.forEachRemaining(new BoxingDoubleConsumer(consumer, 0));
        }
    }

    public static void forEachRemainingDouble(PrimitiveIterator.OfDouble iterator, DoubleConsumer doubleConsumer) {
        // Checked before the loop, so a null consumer throws NullPointerException even when the
        // iterator is empty.
        Objects.requireNonNull(doubleConsumer);
        while (iterator.hasNext()) {
            doubleConsumer.accept(iterator.nextDouble());
        }
    }

    public static Double nextDoubleBoxed(PrimitiveIterator.OfDouble iterator) {
        return iterator.nextDouble();
    }

    public static Object nextObject(PrimitiveIterator.OfDouble iterator) {
        return iterator.next();
    }
}
