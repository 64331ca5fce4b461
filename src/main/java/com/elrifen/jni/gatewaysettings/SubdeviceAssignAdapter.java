/*
 * Lays out the assignment result as one flat RecyclerView list of up to two sections: successful
 * devices under a header, then failed devices under a header. A section with an empty list is left
 * out entirely, header included. getItemViewType maps a flat position to a section by summing
 * section sizes, onCreateViewHolder inflates a holder for that type, and onBindViewHolder turns
 * the position back into a list index to fill in name and ID. Headers and result icons are set
 * once in the holder constructors, so binding only touches the text views.
 */
package com.elrifen.jni.gatewaysettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.model.DeviceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the sub-device assignment result list.
 */
public final class SubdeviceAssignAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {

   // CONSTANTS =========================================================

   private static final int ITEM_EMPTY             = 0;
   /**
    * View type ids shared by getItemViewType and onCreateViewHolder; ITEM_EMPTY (0) is the
    * fallback for positions outside both sections and inflates the empty layout.
    */
   private static final int ITEM_SUCCESS_HEADER    = 1;
   private static final int ITEM_SUCCESS           = 2;
   private static final int ITEM_FAILURE_HEADER    = 3;
   private static final int ITEM_FAILURE           = 4;

   // FIELDS ============================================================

   public final Context                     context;
   /**
    * The constructor stores both lists by reference; their sizes drive the item count and the
    * section boundaries.
    */
   public final List<com.elrifen.home.model.DeviceBean> failedDevices;
   public final List<com.elrifen.home.model.DeviceBean> successDevices;

   // FUNCTIONS =========================================================

   public SubdeviceAssignAdapter(
      androidx.fragment.app.FragmentActivity context,
      ArrayList<com.elrifen.home.model.DeviceBean> successDevices,
      ArrayList<com.elrifen.home.model.DeviceBean> failedDevices) {
      // The activity is kept only as the Context for LayoutInflater in onCreateViewHolder.
      this.context = context;
      this.successDevices = successDevices;
      this.failedDevices = failedDevices;
   }

   /**
    * One header row plus one row per device, or 0 when the list is empty so no header appears;
    * e.g. 3 successes give 4 rows.
    */
   public final int getSuccessSectionSize() {
      return this.successDevices.size() == 0 ? 0 : 1 + this.successDevices.size();
   }

   @Override
   public int getItemCount() {
      final int size1 = this.getSuccessSectionSize();
      // The failure section is counted the same way as the success section: 2 failures give 3
      // rows, none gives 0.
      final int size2 = this.failedDevices.size() == 0 ? 0 : 1 + this.failedDevices.size();
      return size1 + size2;
   }

   @Override
   public int getItemViewType(int position) {
      // With 2 successes and 1 failure, size1 is 3 and size2 is 2: position 0 is the success
      // header, 1–2 are successes, 3 is the failure header and 4 is a failure.
      final int size1 = this.getSuccessSectionSize();
      if (size1 > 0) {
         if (position == 0) {
            return ITEM_SUCCESS_HEADER;
         } else if (position < size1) {
            return ITEM_SUCCESS;
         }
      }
      // If there are no successes, size1 is 0 and position 0 becomes the failure header.
      final int size2 = this.failedDevices.size() == 0 ? 0 : 1 + this.failedDevices.size();
      if (size2 > 0) {
         // The failure header sits right after the success section, so its position equals size1.
         if (position == size1) {
            return ITEM_FAILURE_HEADER;
         } else if (position < size1 + size2) {
            return ITEM_FAILURE;
         }
      }
      return ITEM_EMPTY;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // Header rows need no binding because their constructors already set the dot and title.
      switch (this.getItemViewType(position)) {
         case ITEM_SUCCESS_HEADER:
            break;
         case ITEM_SUCCESS: {
            // The cast holds only because onCreateViewHolder builds a SuccessItemHolder for
            // ITEM_SUCCESS; the two must change together.
            final DeviceItemHolder itemHolder = (com.elrifen.jni.gatewaysettings.SubdeviceAssignAdapter.SuccessItemHolder)holder;
            // Subtracting 1 skips the success header: position 1 maps to index 0.
            final DeviceBean device = this.successDevices.get(position - 1);
            itemHolder.nameView.setText(device.getAlias());
            itemHolder.idView.setText(device.getDeviceID());
            break;
         }
         case ITEM_FAILURE_HEADER:
            break;
         case ITEM_FAILURE: {
            final DeviceItemHolder itemHolder = (com.elrifen.jni.gatewaysettings.SubdeviceAssignAdapter.FailureItemHolder)holder;
            // Skips the whole success section and the failure header: with 3 success rows,
            // position 4 maps to index 4 - 3 - 1 = 0.
            final DeviceBean device = this.failedDevices.get(position - this.getSuccessSectionSize() - 1);
            itemHolder.nameView.setText(device.getAlias());
            itemHolder.idView.setText(device.getDeviceID());
            break;
         }
         case ITEM_EMPTY:
         default:
            break;
      }
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      switch (viewType) {
         case ITEM_SUCCESS_HEADER:
            // Both header types inflate the same layout; the holder subclasses set the differing
            // dot and title. The two item types likewise share one item layout.
            return new SuccessHeaderHolder(LayoutInflater.from(this.context).inflate(
               com.elrifen.home.R.layout.item_subdevice_assign_result_header, parent, false));
         case ITEM_SUCCESS:
            return new SuccessItemHolder(LayoutInflater.from(this.context).inflate(
               com.elrifen.home.R.layout.item_subdevice_assign_result_item, parent, false));
         case ITEM_FAILURE_HEADER:
            return new FailureHeaderHolder(LayoutInflater.from(this.context).inflate(
               com.elrifen.home.R.layout.item_subdevice_assign_result_header, parent, false));
         case ITEM_FAILURE:
            return new FailureItemHolder(LayoutInflater.from(this.context).inflate(
               com.elrifen.home.R.layout.item_subdevice_assign_result_item, parent, false));
         // ITEM_EMPTY and any unknown type get the empty layout, so this method never returns
         // null.
         case ITEM_EMPTY:
         default:
            return new EmptyHolder(LayoutInflater.from(this.context).inflate(
               com.elrifen.home.R.layout.item_empty, parent, false));
      }
   }

   // INNER CLASS =======================================================

   /** Empty item. */
   public final class EmptyHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

      protected EmptyHolder(View itemView) {
         super(itemView);
      }
   }

   /** Device item. */
   public abstract class DeviceItemHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

      /**
       * These views are looked up once in the constructor; the adapter's bind step writes only the
       * name and ID.
       */
      public final android.widget.TextView  nameView;
      public final android.widget.TextView  idView;
      public final android.widget.ImageView resultView;

      public DeviceItemHolder(View itemView) {
         super(itemView);
         this.nameView   = itemView.findViewById(com.elrifen.home.R.id.txt_dev_name);
         this.idView     = itemView.findViewById(com.elrifen.home.R.id.txt_dev_id);
         final android.widget.TextView statusView = itemView.findViewById(com.elrifen.home.R.id.txt_dev_status);
         this.resultView = itemView.findViewById(com.elrifen.home.R.id.img_dev_result);
      }
   }

   /** Device item which is assigned successfully. */
   public final class SuccessItemHolder extends DeviceItemHolder {

      public SuccessItemHolder(View itemView) {
         super(itemView);
         // The result icon is fixed per holder type, so it is set at creation and left alone on
         // rebinding.
         this.resultView.setImageResource(com.elrifen.home.R.drawable.pair_l2g_ok);
      }
   }

   /** Device item which failed to be assigned. */
   public final class FailureItemHolder extends DeviceItemHolder {

      public FailureItemHolder(View itemView) {
         super(itemView);
         // Failure rows differ from success rows only in this icon.
         this.resultView.setImageResource(com.elrifen.home.R.drawable.pair_l2g_failure);
      }
   }

   /** The header of a section. */
   public abstract class HeaderHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

      public final ImageView dotView;
      public final TextView  titleView;

      /**
       * Subclasses fill the dot and title right after this super call, so both views must exist in
       * the header layout.
       */
      public HeaderHolder(View itemView) {
         super(itemView);
         this.dotView    = itemView.findViewById(com.elrifen.home.R.id.img_header_dot);
         this.titleView  = itemView.findViewById(com.elrifen.home.R.id.txt_header_title);
      }
   }

   /** SuccessHeaderHolder is the header for the section contains success devices. */
   public final class SuccessHeaderHolder extends HeaderHolder {

      public SuccessHeaderHolder(View itemView) {
         super(itemView);
         // Success headers use the primary dot and success title; failure headers use the accent
         // dot and fail title.
         this.dotView.setImageResource(com.elrifen.home.R.drawable.primary_dot);
         this.titleView.setText(com.elrifen.home.R.string.subdevice_assign_success);
      }
   }

   /** FailureHeaderHolder is the header for the section contains failed devices. */
   public final class FailureHeaderHolder extends HeaderHolder {

      public FailureHeaderHolder(View itemView) {
         super(itemView);
         this.dotView.setImageResource(com.elrifen.home.R.drawable.accent_dot);
         this.titleView.setText(com.elrifen.home.R.string.subdevice_assign_fail);
      }
   }
}
