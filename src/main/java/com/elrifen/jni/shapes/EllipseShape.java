/*
 * Immutable model of an animated ellipse: a name, an animated position and size, and reversed and
 * hidden flags. createContent builds an EllipseContent from the animation context, the layer and
 * this model. The drawing side therefore takes its values from this object. The other shape models
 * in this package follow the same pattern through ShapeContent.
 */
package com.elrifen.jni.shapes;

import android.graphics.PointF;

import com.airbnb.lottie.model.layer.BaseLayer;
import com.elrifen.jni.animatable.AnimatableFloatValue;
import com.elrifen.jni.animatable.AnimatableValue;
import com.elrifen.jni.animation.AnimationContext;
import com.elrifen.jni.content.Content;
import com.elrifen.jni.content.EllipseContent;

public final class EllipseShape implements ShapeContent {
    public final String name;
    public final AnimatableValue<PointF, PointF> position;
    public final AnimatableFloatValue size;
    public final boolean reversed;
    public final boolean hidden;

    public EllipseShape(
            String name,
            AnimatableValue<PointF, PointF> position,
            AnimatableFloatValue size,
            boolean reversed,
            boolean hidden) {
        this.name = name;
        this.position = position;
        this.size = size;
        this.reversed = reversed;
        this.hidden = hidden;
    }

    @Override
    public Content createContent(AnimationContext lottieDrawable,
                                 BaseLayer layer) {
        return new EllipseContent(lottieDrawable, layer, this);
    }
}
