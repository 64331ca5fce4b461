/*
 * Adapts a generic Consumer to LongConsumer by autoboxing each long to a Long. LongIteratorHelper
 * wraps plain consumers in it.
 */
package com.elrifen.jni.streams;

import com.elrifen.jni.functions.LongConsumerCombinators;

import java9.util.function.Consumer;
import java9.util.function.LongConsumer;

/**
 * long 装箱适配，将 Consumer 适配为 LongConsumer
 */
public final class BoxingLongConsumer implements LongConsumer {

    public final Consumer consumer;

    public BoxingLongConsumer(Consumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public void accept(long value) {
        consumer.accept(value);
    }

    @Override
    public java9.util.function.LongConsumer andThen(java9.util.function.LongConsumer longConsumer) {
        // Composes via LongConsumerCombinators.andThen, passing this adapter as the first
        // consumer.
        return LongConsumerCombinators.andThen(this, longConsumer);
    }
}
