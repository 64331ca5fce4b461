package com.elrifen.jni.shapes;

import com.airbnb.lottie.model.layer.BaseLayer;
import com.elrifen.jni.animation.AnimationContext;
import com.elrifen.jni.content.Content;

/**
 * A shape model that can be turned into drawing content for a given layer.
 */
public interface ShapeContent {
    /**
     * Every shape in this package builds fresh content here and passes both arguments through
     * unchanged.
     */
    Content createContent(AnimationContext animationContext,
                          BaseLayer layer);
}
