/*
 * Shows the timezone search's clear button only while the search field has focus and holds text,
 * and hides it when focus leaves.
 */
package com.elrifen.jni.gatewaysettings;

import android.text.TextUtils;

/** Hides/shows the clear-filter button based on search field focus. */
public final class SearchFocusListener implements android.view.View.OnFocusChangeListener {

   // -- FIELDS ---------------------------------------------------------------

   public final com.elrifen.home.ui.gateway.GatewayTimezoneActivity activity;

   // -- CONSTRUCTORS ---------------------------------------------------------

   public SearchFocusListener(com.elrifen.home.ui.gateway.GatewayTimezoneActivity activity) {
      this.activity = activity;
   }

   // -- INTERFACE OnFocusChangeListener --------------------------------------

   @Override
   public final void onFocusChange(android.view.View v, boolean hasFocus) {
      final com.elrifen.home.ui.gateway.GatewayTimezoneActivity a = this.activity;
      // Both conditions are required: with text "abc" but no focus the button is GONE, and with
      // focus but empty text it is also GONE.
      a.clearButton.setVisibility(hasFocus && !TextUtils.isEmpty(a.getSearchText())
         ? android.view.View.VISIBLE : android.view.View.GONE);
   }
}
