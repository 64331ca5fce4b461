package com.elrifen.jni.binding;

/**
 * Socket事件接收者（由配网活动实现）
 */
public interface SocketEventListener {
}
