package com.elrifen.jni.binding;

/**
 * UDP数据结果分发
 */
public interface ResultListener {
}
