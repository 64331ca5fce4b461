/*
 * Adapts a generic Consumer to the DoubleConsumer interface by boxing each double, so object-based
 * consumers can run over primitive double iterators.
 */
package com.elrifen.jni.streams;

import com.elrifen.jni.functions.DoubleConsumerCombinators;

import java9.util.function.Consumer;
import java9.util.function.DoubleConsumer;

/**
 * double 装箱适配，将 Consumer 适配为 DoubleConsumer
 */
public final class BoxingDoubleConsumer implements DoubleConsumer {

    public final Consumer consumer;
    public final int kind;


    public BoxingDoubleConsumer(Consumer consumer, int kind) {
        this.kind = kind;
        this.consumer = consumer;
    }


    @Override
    public void accept(double value) {
        // Autoboxes the double to a Double so the wrapped object consumer can take it.
        consumer.accept(value);
    }

    @Override
    public java9.util.function.DoubleConsumer andThen(java9.util.function.DoubleConsumer doubleConsumer) {
        // Composes through DoubleConsumerCombinators.andThen, with this adapter as the first
        // argument.
        switch (kind) {
            case 0:
                return DoubleConsumerCombinators.andThen(this, doubleConsumer);
            default:
                return DoubleConsumerCombinators.andThen(this, doubleConsumer);
        }
    }
}
