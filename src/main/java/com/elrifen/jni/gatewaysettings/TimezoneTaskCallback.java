package com.elrifen.jni.gatewaysettings;

import com.elrifen.home.model.TimeZoneDistrict;

/** Handles success/failure of the gateway timezone update. */
public final class TimezoneTaskCallback extends com.elrifen.jni.callback3.ResponseHandler {

   // -- FIELDS ---------------------------------------------------------------

   public final com.elrifen.home.ui.gateway.GatewayTimezoneActivity activity;

   // -- CONSTRUCTORS ---------------------------------------------------------

   public TimezoneTaskCallback(com.elrifen.home.ui.gateway.GatewayTimezoneActivity activity) {
      this.activity = activity;
   }

   // -- BUSINESS METHODS -----------------------------------------------------

   @Override
   public final void onFail(Object input) {
      // The failure payload is assumed to be an HttpFailure; any other type throws
      // ClassCastException here.
      final com.elrifen.jni.callback3.HttpFailure failure = (com.elrifen.jni.callback3.HttpFailure)input;
      final com.elrifen.home.ui.gateway.GatewayTimezoneActivity a = this.activity;
      // The loading dialog is dismissed before the message so both outcomes leave no spinner
      // behind.
      a.loading.dismiss();
      com.elrifen.jni.util.SnackbarUtils.showMessage(a.rootView, failure.message, 0);
   }

   @Override
   public final void onSucc(Object input) {
      final com.google.gson.JsonObject json = (com.google.gson.JsonObject)input;
      final com.elrifen.home.ui.gateway.GatewayTimezoneActivity a = this.activity;
      a.loading.dismiss();
      // lastIndex must still point into filterList; if the list was refiltered since the request,
      // this picks a different entry or throws.
      final TimeZoneDistrict zone = (com.elrifen.home.model.TimeZoneItem)a.filterList.get(a.lastIndex);
      // Gateways with cloud timezone support store the English name, others the local name, so
      // comparisons must use the same form.
      a.currentZone = a.gateway.isSupportCloudTimeZone() ? zone.getEnglish() : zone.getName();
      trace("# Current gateway timezone is \"%s\"", a.currentZone);
      a.selectedPosition = a.lastIndex;
      trace("# Position of \"%s\" in filterList is %d", a.currentZone, a.selectedPosition);
      // The UI refresh is posted rather than run inline so it happens after this callback returns.
      com.elrifen.home.base.BaseTaskObject.postTask(a.refreshRunnable);
   }
}
