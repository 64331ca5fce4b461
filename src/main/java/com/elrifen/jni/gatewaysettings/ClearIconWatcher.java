/*
 * Keeps the timezone search's clear button in step with the text: after each change it shows the
 * button when the activity's search text is non-empty and hides it otherwise.
 */
package com.elrifen.jni.gatewaysettings;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/** Hides/shows the clear-filter button as the user edits the search text. */
public final class ClearIconWatcher implements TextWatcher {

   // -- FIELDS ---------------------------------------------------------------

   public final com.elrifen.home.ui.gateway.GatewayTimezoneActivity activity;

   // -- CONSTRUCTORS ---------------------------------------------------------

   public ClearIconWatcher(com.elrifen.home.ui.gateway.GatewayTimezoneActivity activity) {
      this.activity = activity;
   }

   // -- INTERFACE TextWatcher ------------------------------------------------

   @Override
   public final void beforeTextChanged(CharSequence cs, int start, int count, int after) {}

   @Override
   public final void onTextChanged(CharSequence cs, int start, int before, int count) {
      final com.elrifen.home.ui.gateway.GatewayTimezoneActivity a = this.activity;
      // Checks the activity's current search text rather than cs, and ignores focus; deleting the
      // last character gives GONE, typing one character gives VISIBLE.
      a.clearButton.setVisibility(TextUtils.isEmpty(a.getSearchText())
         ? android.view.View.GONE : android.view.View.VISIBLE);
   }

   @Override
   public final void afterTextChanged(Editable s) {}
}
