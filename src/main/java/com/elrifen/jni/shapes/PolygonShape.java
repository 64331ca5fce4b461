/*
 * Immutable model of an animated polygon. It holds an outer radius and outer roundedness as scalar
 * animations, the point count as an integer animation, a name and a hidden flag. createContent
 * builds a PolygonContent from the animation context, the layer and this model.
 */
package com.elrifen.jni.shapes;

import com.airbnb.lottie.model.layer.BaseLayer;
import com.elrifen.jni.animatable.AnimatableIntegerValue;
import com.elrifen.jni.animatable.AnimatableScalarValue;
import com.elrifen.jni.animation.AnimationContext;
import com.elrifen.jni.content.Content;
import com.elrifen.jni.content.PolygonContent;

public final class PolygonShape implements ShapeContent {
    public final String name;
    public final AnimatableScalarValue outerRadius;
    public final AnimatableScalarValue outerRoundedness;
    /**
     * The point count animates as an integer, unlike the radius and roundedness, which are scalar
     * values.
     */
    public final AnimatableIntegerValue points;
    public final boolean hidden;

    public PolygonShape(String name, AnimatableScalarValue outerRadius,
                        AnimatableScalarValue outerRoundedness, AnimatableIntegerValue points, boolean hidden) {
        this.name = name;
        this.outerRadius = outerRadius;
        this.outerRoundedness = outerRoundedness;
        this.points = points;
        this.hidden = hidden;
    }

    @Override
    public Content createContent(AnimationContext lottieDrawable,
                                 BaseLayer layer) {
        return new PolygonContent(lottieDrawable, layer, this);
    }
}
