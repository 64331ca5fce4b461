/*
 * Gives one interface over an input-method content item. From API level 25 it wraps the platform
 * InputContentInfo; on older versions it only keeps the content URI, description and link URI.
 * Callers go through impl, so the version check happens once, at construction.
 */
package com.elrifen.jni.inputcontent;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.InputContentInfo;

public final class InputContentCompat {
   /**
    * Set once in a constructor and never replaced.
    */
   public final InputContentImpl impl;

   public InputContentCompat(Uri contentUri, ClipDescription description, Uri linkUri) {
      // InputContentInfo is only available from API level 25 on
      if(Build.VERSION.SDK_INT >= 25) {
         this.impl = new InputContentCompat.InputContentInfoApi25(contentUri, description, linkUri);
      } else {
         this.impl = new InputContentCompat.InputContentLegacy(contentUri, description, linkUri);
      }

   }

   /**
    * Wraps an already built API 25 implementation directly, skipping the version check.
    */
   public InputContentCompat(InputContentCompat.InputContentInfoApi25 impl) {
      this.impl = impl;
   }

   public interface InputContentImpl {
      Uri getContentUri();

      ClipDescription getDescription();

      /**
       * Returns the platform InputContentInfo object, or null where none exists.
       */
      Object getInputContentInfo();

      Uri getLinkUri();

      void requestPermission();
   }

   public static final class InputContentInfoApi25 implements InputContentImpl {
      public final InputContentInfo info;

      public InputContentInfoApi25(Uri contentUri, ClipDescription description, Uri linkUri) {
         this.info = new InputContentInfo(contentUri, description, linkUri);
      }

      /**
       * Casts an existing platform object; anything that is not an InputContentInfo throws
       * ClassCastException.
       */
      public InputContentInfoApi25(Object inputContentInfo) {
         this.info = (InputContentInfo)inputContentInfo;
      }

      @Override
      public Uri getContentUri() {
         return this.info.getContentUri();
      }

      @Override
      public ClipDescription getDescription() {
         return this.info.getDescription();
      }

      @Override
      public Object getInputContentInfo() {
         return this.info;
      }

      @Override
      public Uri getLinkUri() {
         return this.info.getLinkUri();
      }

      @Override
      public void requestPermission() {
         // Delegates to the platform call that requests temporary read access to the content URI.
         this.info.requestPermission();
      }
   }

   public static final class InputContentLegacy implements InputContentImpl {
      public final Uri contentUri;
      public final ClipDescription description;
      public final Uri linkUri;

      public InputContentLegacy(Uri contentUri, ClipDescription description, Uri linkUri) {
         this.contentUri = contentUri;
         this.description = description;
         this.linkUri = linkUri;
      }

      @Override
      public Uri getContentUri() {
         return this.contentUri;
      }

      @Override
      public ClipDescription getDescription() {
         return this.description;
      }

      @Override
      public Object getInputContentInfo() {
         // Returns null because below API 25 there is no platform object to hand back.
         return null;
      }

      @Override
      public Uri getLinkUri() {
         return this.linkUri;
      }

      /**
       * No-op: the legacy holder has no platform permission request to make.
       */
      @Override
      public void requestPermission() {
      }
   }
}
