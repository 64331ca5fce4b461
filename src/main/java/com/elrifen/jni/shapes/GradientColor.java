/*
 * Pairs gradient stop positions with colors. Both arrays are stored as passed in, with no copy and
 * no length check.
 */
package com.elrifen.jni.shapes;

public final class GradientColor {
    public final float[] positions;
    public final int[] colors;

    public GradientColor(int[] colors, float[] positions) {
        this.positions = positions;
        this.colors = colors;
    }
}
