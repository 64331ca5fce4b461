package com.elrifen.jni.picker;

/**
 * Receives the indexes of the three picker wheels.
 */
public interface OnPickedListener {
    void onPicked(int options1, int options2, int options3);
}
