/*
 * Immutable pair of a request code and a target class, both fixed in the constructor.
 */
package com.elrifen.jni.binding;

/**
 * 页面跳转信息类
 * 包含页面的请求代码和目标页面类
 */
public final class ClassBinding {
    public final int requestCode;
    public final Class targetClass;

    /**
     * 创建 ClassBinding 实例
     */
    public ClassBinding(int requestCode, Class targetClass) {
        this.requestCode = requestCode;
        this.targetClass = targetClass;
    }
}
