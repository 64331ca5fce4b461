/*
 * Plugs a custom delimiter processor into the flexmark parser and, for HTML output only, a custom
 * node renderer factory.
 */
package com.elrifen.jni.markdown2;

import com.elrifen.jni.markdown.DelimiterProcessor;
import com.elrifen.jni.markdownhtml.render.HtmlNodeRendererFactory;
import com.vladsch.flexmark.html.HtmlRenderer;
import com.vladsch.flexmark.parser.Parser;
import com.vladsch.flexmark.util.options.MutableDataHolder;

public final class MarkdownExtension implements Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension {
    @Override // com.vladsch.flexmark.html.HtmlRenderer.HtmlRendererExtension
    public final void extend(HtmlRenderer.Builder builder, String str) {
        // Throws NullPointerException on a null renderer type before the comparison.
        str.getClass();
        // Any other renderer type gets no renderer factory from this extension.
        if (str.equals("HTML")) {
            builder.nodeRendererFactory(new HtmlNodeRendererFactory());
        }
    }

    /**
     * Adds no parser options, and rendererOptions below adds no renderer options either.
     */
    @Override // com.vladsch.flexmark.util.options.MutableDataSetter
    public final void parserOptions(MutableDataHolder mutableDataHolder) {
    }

    @Override // com.vladsch.flexmark.util.options.MutableDataSetter
    public final void rendererOptions(MutableDataHolder mutableDataHolder) {
    }

    @Override // com.vladsch.flexmark.parser.Parser.ParserExtension
    public final void extend(Parser.Builder builder) {
        builder.customDelimiterProcessor(new DelimiterProcessor(1));
    }
}
