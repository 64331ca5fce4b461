/*
 * Reports the fragment's chosen device to its listener when the confirm button is clicked.
 */
package com.elrifen.jni.gatewaysettings;

/** Confirms the chosen sub-device. */
public final class ConfirmClickListener implements android.view.View.OnClickListener {

   // -- FIELDS ---------------------------------------------------------------

   public final SubdeviceAssignFragment fragment;

   // -- CONSTRUCTORS ---------------------------------------------------------

   public ConfirmClickListener(SubdeviceAssignFragment fragment) {
      this.fragment = fragment;
   }

   // -- INTERFACE OnClickListener --------------------------------------------

   @Override
   public final void onClick(android.view.View v) {
      final SubdeviceAssignFragment f = this.fragment;
      // Scans in list order and stops at the first device flagged chosen; if none is flagged,
      // nothing is reported. The fragment's selection code flags at most one device.
      for (com.elrifen.home.model.DeviceBean device : f.devices) {
         if (device.isChosen()) {
            f.listener.onDeviceChosen(device);
            break;
         }
      }
   }
}
