/*
 * Contract for objects that render themselves as an HTML markup string.
 */
package com.elrifen.jni.script;

public interface HtmlElement {
   String toHtml();
}
