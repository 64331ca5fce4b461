/*
 * Registers one custom delimiter processor with the flexmark parser and, for the HTML renderer
 * type only, a node renderer factory. It sets no parser or renderer options.
 */
package com.elrifen.jni.markdown6;

import com.elrifen.jni.delimiter.DelimiterProcessor;
import com.vladsch.flexmark.html.HtmlRenderer;
import com.vladsch.flexmark.parser.Parser;
import com.vladsch.flexmark.util.options.MutableDataHolder;

public final class HtmlExtension implements Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension {

    @Override
    public void extend(HtmlRenderer.Builder htmlRendererBuilder, String rendererType) {
        // Any other renderer type gets no custom node renderer from this extension.
        switch (rendererType) {
            case "HTML":
                htmlRendererBuilder.nodeRendererFactory(new RendererFactory());
                break;
        }
    }

    @Override
    public void parserOptions(MutableDataHolder options) {}

    @Override
    public void rendererOptions(MutableDataHolder options) {}

    @Override
    public void extend(Parser.Builder parserBuilder) {
        parserBuilder.customDelimiterProcessor(new DelimiterProcessor(2));
    }
}
