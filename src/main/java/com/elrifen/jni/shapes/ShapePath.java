/*
 * Immutable model of one animated path: a name, an index, its animated shape data and a hidden
 * flag. createContent builds a ShapePathContent from the animation context, the layer and this
 * model. toString shows only the name and index.
 */
package com.elrifen.jni.shapes;

import com.airbnb.lottie.model.layer.BaseLayer;
import com.elrifen.jni.animatable.AnimatableFloatValue;
import com.elrifen.jni.animation.AnimationContext;
import com.elrifen.jni.content.Content;
import com.elrifen.jni.content.ShapePathContent;

public final class ShapePath implements ShapeContent {
    public final String name;
    public final int index;
    public final AnimatableFloatValue shapeData;
    public final boolean hidden;

    public ShapePath(String name, int index, AnimatableFloatValue shapeData, boolean hidden) {
        this.name = name;
        this.index = index;
        this.shapeData = shapeData;
        this.hidden = hidden;
    }

    @Override
    public Content createContent(AnimationContext lottieDrawable,
                                 BaseLayer layer) {
        return new ShapePathContent(lottieDrawable, layer, this);
    }

    @Override
    public String toString() {
        return "ShapePath{" + "name=" + name + ", index=" + index +
                '}';
    }
}
