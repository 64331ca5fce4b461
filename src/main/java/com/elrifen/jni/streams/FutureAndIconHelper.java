/*
 * Unrelated static one-call helpers: fetching a system pointer icon, toggling generated replies
 * and remote input history on notification builders, completing a CompletableFuture and comparing
 * a LocaleList.
 */
package com.elrifen.jni.streams;

import android.app.Notification;
import android.content.Context;
import android.os.LocaleList;
import android.view.PointerIcon;

import java.util.concurrent.CompletableFuture;

/**
 * 集合 CompletableFuture 完成逻辑、指针样式、通知“远程输入历史/是否允许自动回复”与 LocaleList 比较
 */
public final class FutureAndIconHelper {

    public static PointerIcon getSystemPointerIcon(Context context) {
        // The icon type is fixed at 1002, so callers choose only the context.
        return PointerIcon.getSystemIcon(context, 1002);
    }

    public static void setGeneratedRepliesAllowed(Notification.Action.Builder builder, boolean allow) {
        builder.setAllowGeneratedReplies(allow);
    }

    public static void clearRemoteInputHistory(Notification.Builder builder) {
        builder.setRemoteInputHistory(null);
    }

    /**
     * 以给定结果完成 CompletableFuture。
     */
    public static void completeFuture(CompletableFuture completableFuture, Object result) {
        //noinspection unchecked
        completableFuture.complete(result);
    }

    public static boolean localeListEquals(Object other, LocaleList localeList) {
        // The argument order is reversed relative to the call, so localeList must be non-null,
        // while a null other simply yields false.
        return localeList.equals(other);
    }
}
