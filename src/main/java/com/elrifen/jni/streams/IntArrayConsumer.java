/*
 * IntConsumer whose accept either writes one array slot computed from its index or forwards the
 * index to two IntConsumers in turn, depending on kind. target and function are held as Object and
 * cast on every call. A mismatch between kind and their real types therefore surfaces as
 * ClassCastException at accept time, not in the constructor.
 */
package com.elrifen.jni.streams;

import com.elrifen.jni.functions.IntConsumerCombinators;

import java9.util.J8Arrays;
import java9.util.function.IntConsumer;
import java9.util.function.IntFunction;
import java9.util.function.IntToDoubleFunction;

/**
 * 按 kind 分派的 int 索引回调：按索引填充数组元素，或依次调用两个 IntConsumer
 */
public final class IntArrayConsumer implements IntConsumer {
    public final int kind;
    public final Object target;
    public final Object function;

    /**
     * kind 为 0 时填充 double 数组，为 1 时填充对象数组，其余情况依次调用 target 与 function 两个 IntConsumer。
     *
     * @param target
     * @param function
     * @param kind
     */
    public IntArrayConsumer(Object target, Object function, int kind) {
        this.kind = kind;
        this.target = target;
        this.function = function;
    }


    @Override
    @SuppressWarnings("unchecked")
    public void accept(int value) {
        // With kind 0 the pair is a double[] and an IntToDoubleFunction passed to J8Arrays.b. kind
        // 1 passes an Object[] and an IntFunction to J8Arrays.c.
        switch (kind) {
            case 0:
                J8Arrays.b((double[]) target, (IntToDoubleFunction) function, value);
                return;
            case 1:
                J8Arrays.c((Object[]) target, (IntFunction) function, value);
                return;
            default:
                // Any kind other than 0 or 1 lands here, including negative values, and both
                // fields must then be IntConsumers.
                IntConsumerCombinators.acceptBoth((IntConsumer) target, (IntConsumer) function, value);
        }
    }

    @Override
    public java9.util.function.IntConsumer andThen(java9.util.function.IntConsumer intConsumer) {
        switch (kind) {
            case 0:
                return IntConsumerCombinators.andThen(this, intConsumer);
            case 1:
                return IntConsumerCombinators.andThen(this, intConsumer);
            default:
                return IntConsumerCombinators.andThen(this, intConsumer);
        }
    }
}
