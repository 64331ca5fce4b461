/*
 * Immutable model of a gradient fill. It holds a gradient type, a path fill rule, an animated
 * color, animated start and end points, an animated opacity, a name and a hidden flag.
 * createContent hands the animation context, the layer and this model to a GradientFillContent,
 * which does the drawing.
 */
package com.elrifen.jni.shapes;

import android.graphics.Path;

import com.airbnb.lottie.model.content.GradientType;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.elrifen.jni.animatable.AnimatableColorValue;
import com.elrifen.jni.animatable.AnimatableFloatValue;
import com.elrifen.jni.animation.AnimationContext;
import com.elrifen.jni.content.Content;
import com.elrifen.jni.content.GradientFillContent;

public final class GradientFill implements ShapeContent {
    public final GradientType gradientType;
    public final Path.FillType fillType;
    public final AnimatableColorValue color;
    public final AnimatableFloatValue startPoint;
    public final AnimatableFloatValue endPoint;
    public final AnimatableFloatValue opacity;
    public final String name;
    public final boolean hidden;

    /**
     * The parameter order differs from the field order, with name first. Call sites must pass
     * arguments in this constructor's order, not the fields'.
     */
    public GradientFill(
            String name,
            GradientType gradientType,
            Path.FillType fillType,
            AnimatableColorValue color,
            AnimatableFloatValue startPoint,
            AnimatableFloatValue endPoint,
            AnimatableFloatValue opacity,
            boolean hidden) {
        this.gradientType = gradientType;
        this.fillType = fillType;
        this.color = color;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.opacity = opacity;
        this.name = name;
        this.hidden = hidden;
    }

    @Override
    public Content createContent(AnimationContext lottieDrawable,
                                 BaseLayer layer) {
        return new GradientFillContent(lottieDrawable, layer, this);
    }
}
