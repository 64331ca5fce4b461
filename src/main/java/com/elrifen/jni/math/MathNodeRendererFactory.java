/*
 * Supplies a flexmark node renderer that writes DelimitedSegmentNode math as an HTML span. The
 * node's rendered children go between TeX-style delimiters, chosen by the node's spanning flag.
 * The returned set registers only that node class, so every other node is left to other renderers.
 */
package com.elrifen.jni.math;

import com.elrifen.jni.markdown3.DelimitedSegmentNode;
import com.vladsch.flexmark.ast.Node;
import com.vladsch.flexmark.html.CustomNodeRenderer;
import com.vladsch.flexmark.html.HtmlWriter;
import com.vladsch.flexmark.html.renderer.NodeRenderer;
import com.vladsch.flexmark.html.renderer.NodeRendererContext;
import com.vladsch.flexmark.html.renderer.NodeRenderingHandler;

import java.util.HashSet;
import java.util.Set;

public final class MathNodeRendererFactory implements NodeRenderer {
    @Override
    public final Set<NodeRenderingHandler<?>> getNodeRenderingHandlers() {
        HashSet hashSet = new HashSet();
        hashSet.add(new NodeRenderingHandler(DelimitedSegmentNode.class, new CustomNodeRenderer() {
            @Override
            public final void render(Node node, NodeRendererContext nodeRendererContext, HtmlWriter htmlWriter) {
                DelimitedSegmentNode delimitedSegmentNode = (DelimitedSegmentNode) node;
                // Math is wrapped in <span class="math">, delimited by \( \) when spanning, else by $$
                ((HtmlWriter) htmlWriter.withAttr().attr("class", "math")).tag("span");
                htmlWriter.append(delimitedSegmentNode.spanning ? "\\(" : "$$");
                // Children are rendered through the context, so their own renderers run between
                // the opening and closing delimiters.
                nodeRendererContext.renderChildren(delimitedSegmentNode);
                htmlWriter.append(delimitedSegmentNode.spanning ? "\\)" : "$$");
                htmlWriter.tag("/span");
            }
        }));
        return hashSet;
    }
}
