package com.elrifen.jni.wheellistener;

/**
 * Told the index a wheel has settled on.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
