/*
 * Node renderer factory that ignores the passed options and returns a new MathNodeRendererFactory
 * instance as the node renderer on every create call.
 */
package com.elrifen.jni.markdown3;

import com.elrifen.jni.math.MathNodeRendererFactory;
import com.vladsch.flexmark.html.renderer.NodeRenderer;
import com.vladsch.flexmark.html.renderer.NodeRendererFactory;
import com.vladsch.flexmark.util.options.DataHolder;

public final class HtmlNodeRendererFactory implements NodeRendererFactory {
    @Override
    public final NodeRenderer create(DataHolder dataHolder) {
        return new MathNodeRendererFactory();
    }
}
