package com.elrifen.jni.streams;

import com.elrifen.jni.functions.IntConsumerCombinators;

import java9.util.J8Arrays;
import java9.util.function.IntConsumer;
import java9.util.function.IntToLongFunction;
import java9.util.function.IntUnaryOperator;

/**
 * 按索引为 int / long 数组元素赋值的 IntConsumer
 */
public final class IntStepConsumer implements IntConsumer {

    public final int kind;
    public final Object target;
    public final Object function;

    /**
     * kind 为 0 时以 IntUnaryOperator 填充 int 数组，否则以 IntToLongFunction 填充 long 数组。
     *
     * @param target
     * @param function
     * @param kind
     */
    public IntStepConsumer(Object target, Object function, int kind) {
        this.kind = kind;
        this.target = target;
        this.function = function;
    }



    @Override
    @SuppressWarnings("unchecked")
    public void accept(int value) {
        // Any kind other than 0 takes the long path. If target and function do not match kind, the
        // casts throw ClassCastException here.
        switch (kind) {
            case 0:
                J8Arrays.a((int[]) target, (IntUnaryOperator) function, value);
                return;
            default:
                J8Arrays.d((long[]) target, (IntToLongFunction) function, value);
        }
    }

    /**
     * Both branches make the same call, so kind does not affect chaining.
     */
    @Override
    public java9.util.function.IntConsumer andThen(java9.util.function.IntConsumer intConsumer) {
        switch (kind) {
            case 0:
                return IntConsumerCombinators.andThen(this, intConsumer);
            default:
                return IntConsumerCombinators.andThen(this, intConsumer);
        }
    }
}
