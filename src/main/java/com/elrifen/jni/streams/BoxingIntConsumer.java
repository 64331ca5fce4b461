/*
 * Adapts a generic Consumer to IntConsumer by autoboxing each int to an Integer before handing it
 * on. IntIteratorHelper uses it when it is given a plain Consumer.
 */
package com.elrifen.jni.streams;

import com.elrifen.jni.functions.IntConsumerCombinators;

import java9.util.function.Consumer;
import java9.util.function.IntConsumer;

/**
 * int 装箱适配，将 Consumer 适配为 IntConsumer
 */
public final class BoxingIntConsumer implements IntConsumer {

    public final int kind;
    public final Consumer consumer;


    public BoxingIntConsumer(Consumer consumer, int kind) {
        this.kind = kind;
        this.consumer = consumer;
    }


    @Override
    public void accept(int value) {
        // Autoboxing happens on every call, so each element outside the small Integer cache range
        // costs an allocation.
        consumer.accept(value);
    }

    @Override
    public java9.util.function.IntConsumer andThen(java9.util.function.IntConsumer intConsumer) {
        // Composes via IntConsumerCombinators.andThen, with this adapter first.
        switch (kind) {
            case 0:
                return IntConsumerCombinators.andThen(this, intConsumer);
            default:
                return IntConsumerCombinators.andThen(this, intConsumer);
        }
    }
}
