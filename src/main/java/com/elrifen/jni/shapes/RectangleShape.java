/*
 * Immutable model of an animated rectangle: position, size, corner radius, name and hidden flag.
 * createContent returns a RectangleContent built from the animation context, the layer and this
 * model. toString reports only position and size.
 */
package com.elrifen.jni.shapes;

import android.graphics.PointF;

import com.airbnb.lottie.model.layer.BaseLayer;
import com.elrifen.jni.animatable.AnimatableFloatValue;
import com.elrifen.jni.animatable.AnimatableScalarValue;
import com.elrifen.jni.animatable.AnimatableValue;
import com.elrifen.jni.animation.AnimationContext;
import com.elrifen.jni.content.Content;
import com.elrifen.jni.content.RectangleContent;

public final class RectangleShape implements ShapeContent {

    public final String name;
    public final AnimatableValue<PointF, PointF> position;
    public final AnimatableValue<PointF, PointF> size;
    public final AnimatableScalarValue cornerRadius;
    public final boolean hidden;

    public RectangleShape(String name, AnimatableValue<PointF, PointF> position,
                          AnimatableFloatValue size,
                          AnimatableScalarValue cornerRadius,
                          boolean hidden) {
        this.name = name;
        this.position = position;
        this.size = size;
        this.cornerRadius = cornerRadius;
        this.hidden = hidden;
    }

    @Override
    public Content createContent(AnimationContext lottieDrawable,
                                 BaseLayer layer) {
        return new RectangleContent(lottieDrawable, layer, this);
    }

    @Override
    public String toString() {
        // Name, corner radius and the hidden flag are left out of this text.
        return "RectangleShape{" + "position=" + position + ", size=" + size + '}';
    }
}
