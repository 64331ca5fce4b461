package com.elrifen.jni.binding;

import java.io.Serializable;

/**
 * 请求结果回调
 */
public interface ResultCallbacks<T> {
    interface Listener<T> {
        /**
         * 结果反馈
         */
        void onResult(Serializable serializable);

        /**
         * 失败
         */
        void onFailure();
    }
}
