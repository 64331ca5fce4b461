/*
 * Holds a mutable width and height pair that defaults to 1 by 1 and prints as, for example,
 * 1.0x1.0.
 */
package com.elrifen.jni.keyframe;

public final class Size {
    public float width;
    public float height;

    public Size() {
        this(1f, 1f);
    }

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public final String toString() {
        return width + "x" + height;
    }
}
