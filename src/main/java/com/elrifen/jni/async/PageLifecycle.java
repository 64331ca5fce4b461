/*
 * Contract exposing three int getters: icon, text and title.
 */
package com.elrifen.jni.async;

public interface PageLifecycle {
    int getIcon();

    int getText();

    int getTitle();
}
