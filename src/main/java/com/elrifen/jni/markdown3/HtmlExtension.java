/*
 * Flexmark extension that adds a custom delimiter processor, built with argument 2, to the parser.
 * It also adds a node renderer factory, but only for the HTML renderer type. Both option hooks
 * leave the options unchanged.
 */
package com.elrifen.jni.markdown3;

import com.elrifen.jni.markdown.DelimiterProcessor;
import com.vladsch.flexmark.html.HtmlRenderer;
import com.vladsch.flexmark.parser.Parser;
import com.vladsch.flexmark.util.options.MutableDataHolder;

public final class HtmlExtension implements Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension {

    public final void extend(HtmlRenderer.Builder builder, String rendererType) {
        // Other renderer types get no extra node renderer from this extension.
        if (rendererType.equals("HTML")) {
            builder.nodeRendererFactory(new HtmlNodeRendererFactory());
        }
    }

    public final void extend(Parser.Builder builder) {
        builder.customDelimiterProcessor(new DelimiterProcessor(2));
    }

    public final void parserOptions(MutableDataHolder mutableDataHolder) {
    }

    public final void rendererOptions(MutableDataHolder mutableDataHolder) {
    }
}
