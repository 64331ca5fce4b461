/*
 * Ends the sub-device assignment flow by forwarding a click to onFinish on the listener held by
 * the given result fragment.
 */
package com.elrifen.jni.gatewaysettings;

/**
 * Finishes the sub-device assignment flow on click.
 */
public final class AssignDoneClickListener implements android.view.View.OnClickListener {

   // -- FIELDS ---------------------------------------------------------------

   public final SubdeviceAssignResultFragment host;

   // -- CONSTRUCTORS ---------------------------------------------------------

   public AssignDoneClickListener(SubdeviceAssignResultFragment context) {
      this.host = context;
   }

   // -- INTERFACE OnClickListener --------------------------------------------

   @Override
   public final void onClick(android.view.View v) {
      // The host's listener is read at click time, not at construction, so it must be set by then.
      this.host.listener.onFinish();
   }
}
