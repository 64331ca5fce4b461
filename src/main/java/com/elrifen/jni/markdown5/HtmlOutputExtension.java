/*
 * Flexmark extension that adds a custom delimiter processor to the parser and a custom node
 * renderer to HTML output, and leaves options unchanged.
 */
package com.elrifen.jni.markdown5;

import com.elrifen.jni.delimiters.CustomDelimiterProcessor;
import com.elrifen.jni.renderer.RendererPackage;
import com.vladsch.flexmark.html.HtmlRenderer;
import com.vladsch.flexmark.parser.Parser;
import com.vladsch.flexmark.util.options.MutableDataHolder;

public final class HtmlOutputExtension implements HtmlRenderer.HtmlRendererExtension, Parser.ParserExtension {

    @Override
    public void parserOptions(final MutableDataHolder options) {}

    @Override
    public void rendererOptions(final MutableDataHolder options) {}
    @Override
    public void extend(Parser.Builder builder) {
        builder.customDelimiterProcessor(new CustomDelimiterProcessor(1));
    }

    @Override
    public void extend(HtmlRenderer.Builder builder, String rendererType) {
        // Other renderer types get no custom renderer, and the "HTML" match is case-sensitive.
        if (rendererType.equals("HTML")) builder.nodeRendererFactory(new RendererPackage.HtmlNodeRendererFactory());
    }
}
