/*
 * Lists the devices that can be assigned to one gateway, keeps exactly one of them flagged as
 * chosen, and hands that device to the hosting listener on confirm. onAttachContext requires the
 * host to implement SubdeviceAssignListener, and onCreateSafe resolves the gateway from the
 * "GatewayID" argument. createView reads that gateway, so it relies on onCreateSafe having run
 * first; it then loads the devices, preselects the first one and wires the adapter and the confirm
 * button. The chosen flag stored on each DeviceBean is the shared state: onItemChosen writes it
 * and ConfirmClickListener reads it.
 */
package com.elrifen.jni.gatewaysettings;

public class SubdeviceAssignFragment extends com.elrifen.jni.async.SafeFragment implements com.elrifen.jni.gatewaysettings.SubdeviceChoiceAdapter.OnItemChosenListener {

   // FIELDS ============================================================

   public com.elrifen.jni.gatewaysettings.SubdeviceChoiceAdapter adapter;
   public com.elrifen.home.model.Gateway gateway;
   public java.util.List<com.elrifen.home.model.DeviceBean> devices;
   public com.elrifen.jni.gatewaysettings.SubdeviceAssignListener listener;

   // FUNCTIONS =========================================================

   @Override
   public final void onAttachContext(android.content.Context context) {
      // A host that does not implement the listener fails at attach with ClassCastException rather
      // than later, at the first callback.
      if (!(context instanceof com.elrifen.jni.gatewaysettings.SubdeviceAssignListener)) {
         throw new ClassCastException(context.toString() + " must implement ISubdeviceAssign");
      }
      this.listener = (com.elrifen.jni.gatewaysettings.SubdeviceAssignListener)context;
   }

   @Override
   public final void onCreateSafe() {
      // Prepare input params.
      final android.os.BaseBundle bundle = this.getArguments();
      // A missing bundle and an unknown or missing gateway ID both end in the same exception, so
      // the fragment never proceeds without a gateway.
      if (bundle == null) {
         throw new IllegalArgumentException("Missing input argument INPUT_GATEWAY_ID!");
      }
      this.gateway = com.elrifen.jni.data.DeviceManagerFacade.getInstance().getGateway(bundle.getString("GatewayID"));
      if (this.gateway == null) {
         throw new IllegalArgumentException("Missing input argument INPUT_GATEWAY_ID!");
      }
   }

   @Override
   public final android.view.View createView(android.view.LayoutInflater inflater, android.view.ViewGroup container) {
      // Prepare view.
      final android.view.View view = inflater.inflate(com.elrifen.home.R.layout.fragment_subdevice_assign, container, false);
      // RecyclerView for device list.
      final androidx.recyclerview.widget.RecyclerView recyclerView = view.findViewById(com.elrifen.home.R.id.view_subdevice_assign_list);
      // The list is built on each createView call, and devices is reloaded here too, which
      // replaces any selection made earlier.
      recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
      recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(this.getActivity()));
      // Fill the device list.
      this.devices = com.elrifen.jni.data.DeviceManagerFacade.getInstance().getDeviceList().getAssignableDevices(this.gateway.getDeviceID());
      // Every flag is cleared before the first device is set, so exactly one device is chosen when
      // the list is non-empty and none when it is empty.
      for (final com.elrifen.home.model.DeviceBean device : this.devices) {
         device.setChosen(false);
      }
      if (this.devices.size() > 0) {
         this.devices.get(0).setChosen(true);
      }
      // The warning text depends on whether any device is already assigned: none gives the first
      // warning, one or more gives the second.
      final java.util.List<com.elrifen.home.model.DeviceBean> assignedDevices = com.elrifen.jni.data.DeviceManagerFacade.getInstance().getDeviceList().getAssignedDevices();
      ((android.widget.TextView)view.findViewById(com.elrifen.home.R.id.txt_subdevice_assign_warning)).setText(
         assignedDevices.size() == 0 ? com.elrifen.home.R.string.subdevice_assign_warn_1 : com.elrifen.home.R.string.subdevice_assign_warn_2);
      // The adapter receives this fragment as its item-chosen callback and the same devices list,
      // so flag changes made here show after a refresh.
      this.adapter = new com.elrifen.jni.gatewaysettings.SubdeviceChoiceAdapter(this.getActivity(), this, this.devices, assignedDevices);
      recyclerView.setAdapter(this.adapter);
      // Confirm button for next step.
      final android.widget.Button button = view.findViewById(com.elrifen.home.R.id.btn_subdevice_assign_confirm);
      button.setOnClickListener(new com.elrifen.jni.gatewaysettings.ConfirmClickListener(this));
      // Confirm is enabled only when the gateway is online and at least one device exists; an
      // empty list would give ConfirmClickListener nothing to report.
      button.setEnabled(this.gateway.isOnline() && this.devices.size() > 0);
      // Return.
      return view;
   }

   @Override
   public final void onItemChosen(int position) {
      // Enforces single selection: with 4 devices and position 2, only index 2 ends up true. A
      // position outside the list leaves every device unflagged.
      for (int i = 0; i < this.devices.size(); i++) {
         this.devices.get(i).setChosen(i == position);
      }
      // A full refresh is used because both the old and the new chosen rows change.
      this.adapter.notifyDataSetChanged();
   }
}
