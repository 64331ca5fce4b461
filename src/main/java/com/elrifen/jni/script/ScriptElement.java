/*
 * Immutable description of an HTML script tag that renders to a single line of markup. type
 * defaults to text/javascript.
 */
package com.elrifen.jni.script;

public final class ScriptElement implements HtmlElement {
   public final boolean async;
   public final boolean defer;
   public final String src;
   public final String type;

   public ScriptElement(String src, String type, boolean async, boolean defer) {
      this.src = src;
      this.async = async;
      this.defer = defer;
      this.type = type;
   }

   public ScriptElement(String src, boolean async, boolean defer) {
      this(src, "text/javascript", async, defer);
   }

   @Override
   public String toHtml() {
      Object[] args = new Object[4];
      String asyncAttr;
      // Each flag word carries its own trailing space, so the parts join cleanly. Example: async
      // true, defer false and src a.js give <script async src='a.js'
      // type='text/javascript'></script> plus a newline.
      if(this.async) {
         asyncAttr = "async ";
      } else {
         asyncAttr = "";
      }

      args[0] = asyncAttr;
      String deferAttr;
      if(this.defer) {
         deferAttr = "defer ";
      } else {
         deferAttr = "";
      }

      args[1] = deferAttr;
      // src and type are inserted as given, without escaping.
      args[2] = this.src;
      args[3] = this.type;
      return String.format("<script %s%ssrc='%s' type='%s'></script>\n", args);
   }
}
