package com.elrifen.jni.binding;

/**
 * SSH监听
 */
public interface SshCallback {
}
