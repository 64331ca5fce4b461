/*
 * Plugs custom processing into flexmark: the parser always gains a post-processor factory, while
 * only the renderer type "HTML" gains the custom node renderer factory. Both option hooks leave
 * the options unchanged.
 */
package com.elrifen.jni.markdown4;

import com.elrifen.jni.markdownrender.MarkdownNodeRenderer;
import com.elrifen.jni.markdownrender.MarkdownPostProcessor;
import com.vladsch.flexmark.html.HtmlRenderer;
import com.vladsch.flexmark.parser.Parser;
import com.vladsch.flexmark.util.options.MutableDataHolder;

public final class MarkdownExtension implements Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension {
    @Override
    public final void extend(HtmlRenderer.Builder rendererBuilder, String rendererType) {
        // Other renderer types get no custom node renderer from this extension.
        if (rendererType.equals("HTML")) {
            rendererBuilder.nodeRendererFactory(new MarkdownNodeRenderer.Factory());
        }
    }

    @Override
    public final void parserOptions(MutableDataHolder options) {}

    @Override
    public final void rendererOptions(MutableDataHolder options) {}

    @Override
    public final void extend(Parser.Builder parserBuilder) {
        parserBuilder.postProcessorFactory(new MarkdownPostProcessor.Factory());
    }
}
