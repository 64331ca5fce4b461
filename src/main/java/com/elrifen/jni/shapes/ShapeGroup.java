/*
 * Named group of child shape models that can be hidden as a whole. createContent builds a
 * ShapeGroupContent from the animation context, the layer and this group. The child list is stored
 * by reference, not copied, so changes made through the caller's list show up here.
 */
package com.elrifen.jni.shapes;

import com.airbnb.lottie.model.layer.BaseLayer;
import com.elrifen.jni.animation.AnimationContext;
import com.elrifen.jni.content.Content;
import com.elrifen.jni.content.ShapeGroupContent;

import java.util.Arrays;
import java.util.List;

public final class ShapeGroup implements ShapeContent {
    public final String name;
    public final List<ShapeContent> shapes;
    public final boolean hidden;

    public ShapeGroup(String name, List<ShapeContent> shapes,
                      boolean hidden) {
        this.name = name;
        this.shapes = shapes;
        this.hidden = hidden;
    }

    @Override
    public Content createContent(AnimationContext lottieDrawable,
                                 BaseLayer layer) {
        return new ShapeGroupContent(lottieDrawable, layer, this);
    }

    @Override
    public String toString() {
        // Each child is printed through its own toString, so nested groups print recursively.
        return "ShapeGroup{" + "name='" + name + "\' Shapes: " + Arrays.toString(shapes.toArray()) + '}';
    }
}
