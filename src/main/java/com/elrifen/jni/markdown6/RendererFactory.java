/*
 * Returns a new DelimitedNodeRenderer on every create call and ignores the options; the HTML
 * extension registers this factory.
 */
package com.elrifen.jni.markdown6;

import com.elrifen.jni.renderer.DelimitedNodeRenderer;
import com.vladsch.flexmark.html.renderer.NodeRenderer;
import com.vladsch.flexmark.html.renderer.NodeRendererFactory;
import com.vladsch.flexmark.util.options.DataHolder;

public final class RendererFactory implements NodeRendererFactory {
    @Override
    public NodeRenderer create(DataHolder options) {
        return new DelimitedNodeRenderer();
    }
}
