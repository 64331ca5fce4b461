/*
 * Holds one animation keyframe: start and end values, a start frame, an optional end frame, and
 * either one interpolator or separate x and y interpolators. getStartProgress and getEndProgress
 * turn frames into fractions of the composition's frame range. Each is computed on first call and
 * cached in startProgress or endProgress, with Float.MIN_VALUE meaning not yet computed. A
 * keyframe built from a single value has no composition, so its progress spans 0 to 1.
 */
package com.elrifen.jni.keyframe;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.elrifen.jni.composition.Composition;

public class Keyframe<T> {
    public final Composition composition;

    public final float startFrame;

    public final Interpolator interpolator;

    public final Interpolator xInterpolator;

    public final Interpolator yInterpolator;

    public final T startValue;

    public T endValue;

    /**
     * Null means no known end frame; getEndProgress then reports 1.
     */
    public Float endFrame;

    public float startValueFloat = -3.9876458E06F;

    public float endValueFloat = -3.9876458E06F;

    public int startValueInt = 784923401;

    public int endValueInt = 784923401;

    /**
     * Float.MIN_VALUE is the smallest positive float, not the most negative one; here it only
     * marks a progress that has not been computed yet.
     */
    public float startProgress = Float.MIN_VALUE;
    public float endProgress = Float.MIN_VALUE;

    public PointF pathCp1 = null;
    public PointF pathCp2 = null;

    public Keyframe(Composition composition, T startValue, T endValue,
                    Interpolator interpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * For separate x and y interpolation; endFrame starts null, so end progress is 1 unless
     * endFrame is set before the first getEndProgress call.
     */
    public Keyframe(Composition composition, T startValue, T endValue,
                    Interpolator xInterpolator, Interpolator yInterpolator, float startFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = null;
    }

    public Keyframe(Composition composition, T startValue, T endValue,
                    Interpolator interpolator, Interpolator xInterpolator, Interpolator yInterpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Holds a constant value. The frames cover the whole float range and no composition is set, so
     * both progress getters return 0 and 1 without reading the frames.
     */
    public Keyframe(T value) {
        this.composition = null;
        this.startValue = value;
        this.endValue = value;
        this.interpolator = null;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    public final float getEndProgress() {
        if (composition == null) {
            return 1f;
        }
        // The value is cached once, so later changes to endFrame or startFrame do not change what
        // is returned.
        if (endProgress == Float.MIN_VALUE) {
            if (endFrame == null) {
                endProgress = 1f;
            } else {
                float startProgress = getStartProgress();
                // For example, composition frames 0 to 60 with startFrame 15 and endFrame 45 give
                // start 15/60 = 0.25, length 30/60 = 0.5 and end 0.75.
                float endValue = (endFrame - startFrame) / (composition.endFrame - composition.startFrame);
                endProgress = startProgress + endValue;
            }
        }
        return endProgress;
    }

    public final float getStartProgress() {
        if (composition == null) {
            return 0f;
        }

        if (startProgress == Float.MIN_VALUE) {
            startProgress = (startFrame - composition.startFrame) / (composition.endFrame - composition.startFrame);
        }
        return startProgress;
    }

    /**
     * True only when none of the three interpolators is set, as with the single-value constructor.
     */
    public final boolean isStatic() {
        return interpolator == null && xInterpolator == null && yInterpolator == null;
    }

    @Override
    public final String toString() {
        return "Keyframe{" +
                "startValue=" + startValue +
                ", endValue=" + endValue +
                ", startFrame=" + startFrame +
                ", endFrame=" + endFrame +
                ", interpolator=" + interpolator +
                '}';
    }
}
