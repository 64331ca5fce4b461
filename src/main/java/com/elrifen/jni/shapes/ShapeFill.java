/*
 * Immutable model of a solid fill: a name, an enabled flag, a path fill rule, animated color and
 * opacity, and a hidden flag. createContent builds a ShapeFillContent from the animation context,
 * the layer and this model. toString reports the enabled flag.
 */
package com.elrifen.jni.shapes;

import android.graphics.Path;

import com.airbnb.lottie.model.layer.BaseLayer;
import com.elrifen.jni.animatable.AnimatableFloatValue;
import com.elrifen.jni.animation.AnimationContext;
import com.elrifen.jni.content.Content;
import com.elrifen.jni.content.ShapeFillContent;

public final class ShapeFill implements ShapeContent {
    public final String name;
    public final boolean fillEnabled;
    public final Path.FillType fillType;
    public final AnimatableFloatValue color;
    public final AnimatableFloatValue opacity;
    public final boolean hidden;

    public ShapeFill(String name, boolean fillEnabled, Path.FillType fillType,
                     AnimatableFloatValue  color,
                     AnimatableFloatValue opacity,
                     boolean hidden) {
        this.name = name;
        // fillEnabled is stored separately from hidden, so the two flags can differ.
        this.fillEnabled = fillEnabled;
        this.fillType = fillType;
        this.color = color;
        this.opacity = opacity;
        this.hidden = hidden;
    }

    @Override
    public Content createContent(AnimationContext lottieDrawable,
                                 BaseLayer layer) {
        return new ShapeFillContent(lottieDrawable, layer, this);
    }

    @Override
    public String toString() {
        return "ShapeFill{" + "color=" +
                ", fillEnabled=" + fillEnabled +
                '}';
    }
}
