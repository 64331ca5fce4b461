package com.elrifen.jni.gatewaysettings;

import com.elrifen.home.model.TimeZoneItem;
import com.elrifen.jni.callback3.HttpFailure;
import com.google.gson.JsonObject;

/** Handles success/failure of the gateway timezone update. */
public final class TimezoneTaskCallback extends com.elrifen.jni.callback3.ResponseHandler<JsonObject> {

   // -- FIELDS ---------------------------------------------------------------

   public final com.elrifen.home.ui.gateway.GatewayTimezoneActivity activity;

   // -- CONSTRUCTORS ---------------------------------------------------------

   public TimezoneTaskCallback(com.elrifen.home.ui.gateway.GatewayTimezoneActivity activity) {
      this.activity = activity;
   }

   // -- BUSINESS METHODS -----------------------------------------------------

   @Override
   public final void onFail(HttpFailure failure) {
      final com.elrifen.home.ui.gateway.GatewayTimezoneActivity a = this.activity;
      // The loading dialog is dismissed before the message so both outcomes leave no spinner
      // behind.
      a.loading.dismiss();
      com.elrifen.jni.util.SnackbarUtils.showMessage(a.contentView, failure.message, 0);
   }

   @Override
   public final void onSucc(JsonObject json) {
      final com.elrifen.home.ui.gateway.GatewayTimezoneActivity a = this.activity;
      a.loading.dismiss();
      // selectedIndex must still point into filterList; if the list was refiltered since the
      // request, this picks a different entry or throws.
      final TimeZoneItem zone = a.filterList.get(a.selectedIndex);
      // Gateways with cloud timezone support store the English name, others the local name, so
      // comparisons must use the same form.
      a.currentZone = a.gateway.isSupportCloudTimeZone() ? zone.getEnglish() : zone.getName();
      trace("# Current gateway timezone is \"%s\"", a.currentZone);
      a.selectedPosition = a.selectedIndex;
      trace("# Position of \"%s\" in filterList is %d", a.currentZone, a.selectedPosition);
      // The new zone reaches the cached gateway with the device list refresh.
      org.greenrobot.eventbus.EventBus.getDefault().post(new com.elrifen.jni.event.DevicesChangedEvent(true));
      // The UI refresh is posted rather than run inline so it happens after this callback returns.
      com.elrifen.home.base.BaseTaskObject.postTask(a.refreshRunnable);
   }
}
