/*
 * Holds a nested generic Listener with result, failure, ready and connect-failure events; the
 * outer interface declares no methods of its own.
 */
package com.elrifen.jni.binding;

/**
 * 请求结果回调
 */
public interface ResultCallbacks<T> {
    interface Listener<T> {
        /**
         * 结果反馈
         */
        void onResult(T result);

        /**
         * 失败
         */
        void onFailure();

        /**
         * 连接成功
         */
        void onReady();

        /**
         * 连接失败
         */
        void onConnectFail();
    }
}
