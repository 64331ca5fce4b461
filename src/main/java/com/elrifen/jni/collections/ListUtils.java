package com.elrifen.jni.collections;

import android.util.Log;

import com.elrifen.jni.util.AppUtils;

import java.util.List;

/**
 * Debug logging of list contents.
 */
public final class ListUtils {
    public static void logList(List list) {
        Log.d("ListUtils", AppUtils.listToString(list));
    }

    public static void logItems(List items) {
        logList(items);
    }
}
