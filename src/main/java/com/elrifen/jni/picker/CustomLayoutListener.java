package com.elrifen.jni.picker;

import android.view.View;

/**
 * Binds the views of a custom picker layout right after it is inflated.
 */
public interface CustomLayoutListener {
    void bindLayout(View v);
}
