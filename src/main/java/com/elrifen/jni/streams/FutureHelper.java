/*
 * Static helpers that test a Spliterator's characteristic bits, read the first locale of a
 * LocaleList, and complete a CompletableFuture exceptionally. The future can be failed either with
 * any Throwable or specifically with an HttpException.
 */
package com.elrifen.jni.streams;

import android.os.LocaleList;

import java.util.Locale;
import java.util.Spliterator;
import java.util.concurrent.CompletableFuture;

import retrofit2.HttpException;

/**
 * CompletableFuture 失败回填、Spliterator 与 LocaleList 的静态辅助
 */
public final class FutureHelper {

    public static boolean hasOrderedCharacteristic(Spliterator spliterator) {
        // hasCharacteristics is true only when every bit of the mask 16 is set.
        return spliterator.hasCharacteristics(16);
    }

    public static Locale getPrimaryLocale(LocaleList localeList) {
        return localeList.get(0);
    }

    public static void failFuture(CompletableFuture<?> completableFuture, Throwable throwable) {
        // The boolean from completeExceptionally is dropped, and a future that is already done
        // keeps its first outcome.
        completableFuture.completeExceptionally(throwable);
    }

    /**
     * 以 HttpException 结束 CompletableFuture。
     */
    public static void failFutureHttp(CompletableFuture future, HttpException exception) {
        // As above, the returned boolean is ignored, so failing a finished future has no visible
        // effect here.
        future.completeExceptionally(exception);
    }
}
