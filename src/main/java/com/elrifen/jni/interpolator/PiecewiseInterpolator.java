/*
 * Maps an animation fraction onto a table of values at evenly spaced inputs. It blends the two
 * neighbouring entries linearly and clamps input outside 0..1.
 */
package com.elrifen.jni.interpolator;

import android.view.animation.Interpolator;

import com.elrifen.jni.math.MathUtils;

// Interpolates linearly between evenly spaced sample values.
public abstract class PiecewiseInterpolator implements Interpolator {
    public final float[] values;

    public final float step;

    public PiecewiseInterpolator(float[] values) {
        this.values = values;
        // Needs at least two values; with one, length - 1 is zero and step becomes infinite.
        this.step = 1.0f / (values.length - 1);
    }

    @Override
    public final float getInterpolation(float value) {
        // The ends return exactly 1 and 0, not the first and last table entries.
        if (value >= 1.0f) {
            return 1.0f;
        }
        if (value <= 0.0f) {
            return 0.0f;
        }
        // Capping at length - 2 keeps minIndex + 1 in range. For example, 5 values give step 0.25,
        // and 0.6 gives index 2 and position (0.6 - 0.5) / 0.25 = 0.4 between values[2] and
        // values[3].
        int minIndex = Math.min((int) (value * (values.length - 1)), values.length - 2);
        float position = (value - minIndex * step) / step;
        float start = values[minIndex];
        return MathUtils.lerp(values[minIndex + 1], start, position, start);
    }
}
