/*
 * Extends GattTransceiver to track which GATT services the connected lock exposes and to forward
 * characteristic reads and notifications to a TransceiverListener. Writes for two specific
 * characteristic UUIDs go through a cached characteristic. onServiceDiscovered sets the service
 * flags and writeCharacteristic. onConnected2 then reads those flags to take either an update-mode
 * path or the normal path; the normal path starts the BleSmartLock task-timeout timer and asks for
 * a pairing check. onDisconnected clears all of this state, so each connection starts from a fresh
 * discovery. onConnected2 casts the connect callback to ConnFailListener.
 */
package com.elrifen.autounlock;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.elrifen.home.business.smartlock.BleSmartLock;
import com.elrifen.home.business.smartlock.ConnFailListener;
import com.elrifen.home.business.smartlock.LockConnection;
import com.elrifen.jni.ble.TransceiverListener;
import com.elrifen.jni.bluetooth.ConnectCallback;
import com.elrifen.jni.bluetooth.GattTransceiver;
import com.elrifen.jni.util.AppUtils;

import java.util.Timer;
import java.util.UUID;

public final class BluetoothCharacteristicCallbackHandler extends GattTransceiver {
   public static volatile BluetoothCharacteristicCallbackHandler instance;
   /**
    * Receives incoming values and send failures. While it is null, results are dropped, and
    * onDisconnected sets it back to null.
    */
   public TransceiverListener callback;
   /**
    * Set when either of two alternate service UUIDs is discovered. Together with a false
    * hasMainService, it makes onConnected2 take the update-mode path.
    */
   public boolean hasAltService;
   public boolean hasMainService;
   /**
    * Both special write UUIDs share this one field. It holds the characteristic from whichever of
    * the two services was discovered last, and writeValue uses it for either UUID.
    */
   public BluetoothGattCharacteristic writeCharacteristic;

   @Override
   public void onCharacteristicChanged2(BluetoothGattCharacteristic characteristic) {
      this.verbose("onCharacteristicChanged(\"%s\")", characteristic.getUuid().toString());
      this.verbose("Characteristic value: %s", AppUtils.bytesToHex(characteristic.getValue()));
      // The field is read once into a local, so an onDisconnected that nulls it concurrently
      // cannot cause a null dereference between the check and the call.
      TransceiverListener callback = this.callback;
      if(callback != null) {
         String uuid = characteristic.getUuid().toString();
         byte[] value = characteristic.getValue();
         callback.onReceive(uuid, value);
      }

   }

   @Override
   public void onCharacteristicRead2(BluetoothGattCharacteristic characteristic, int status) {
      this.trace("onCharacteristicRead(\"%s\", %d)", characteristic.getUuid().toString(), status);
      this.trace("Characteristic value: %s", AppUtils.bytesToHex(characteristic.getValue()));
      // Only GATT_SUCCESS delivers the value to onReceive. Any other status goes to onSendFail
      // with the raw status code and the characteristic UUID.
      if (status == BluetoothGatt.GATT_SUCCESS) {
         TransceiverListener callback = this.callback;
         if (callback != null) {
            String uuid = characteristic.getUuid().toString();
            byte[] value = characteristic.getValue();
            callback.onReceive(uuid, value);
         }
      } else {
         TransceiverListener callback = this.callback;
         if (callback != null) {
            String uuid = characteristic.getUuid().toString();
            callback.onSendFail(status, uuid);
         }
      }

   }

   @Override
   public void onCharacteristicWrite2(BluetoothGattCharacteristic characteristic, int status) {
      this.verbose("onCharacteristicWrite(\"%s\", %d)", characteristic.getUuid().toString(), status);
      this.verbose("Characteristic value: %s", AppUtils.bytesToHex(characteristic.getValue()));
      // A successful write is only logged, through the shared BleSmartLock.instance, and the
      // listener gets no call. BleSmartLock.instance must be non-null whenever a listener is set.
      if (status == BluetoothGatt.GATT_SUCCESS) {
         TransceiverListener callback = this.callback;
         if (callback != null) {
            String uuid = characteristic.getUuid().toString();
            byte[] value = characteristic.getValue();
            BleSmartLock.instance.verbose("# onSendSucc(\"%s\", %s)", uuid, AppUtils.bytesToHex(value));
         }
      } else {
         TransceiverListener callback = this.callback;
         if (callback != null) {
            String uuid = characteristic.getUuid().toString();
            callback.onSendFail(status, uuid);
         }
      }

   }

   @Override
   public void onConnected2() {
      // Update mode: an update service was found, but no main service
      boolean updateMode = this.hasAltService && !this.hasMainService;
      // Example: a device exposing only an alternate service gives updateMode true. A device
      // exposing the main service gives false, even if an alternate service is also present.
      if (updateMode) {
         ConnectCallback listener = this.connectCallback;
         if (listener != null) {
            // The connect callback must be a ConnFailListener to reach its BleSmartLock; any other
            // ConnectCallback type throws ClassCastException.
            BleSmartLock smartLock = ((ConnFailListener)listener).bleSmartLock;
            smartLock.trace("# onConnectedUpdateMode()");
            // In update mode the listener only gets onStatusChanged, and no task-queue timer is
            // started.
            LockConnection.LockConnectionListener connectListener = smartLock.connectListener;
            if (connectListener != null) {
               connectListener.onStatusChanged(smartLock.device);
            }
         }
      } else {
         ConnectCallback listener = this.connectCallback;
         if (listener != null) {
            BleSmartLock smartLock = ((ConnFailListener)listener).bleSmartLock;
            smartLock.trace("# onConnected()");
            // The started flag keeps a later connect from scheduling a second TaskTimeoutTask. The
            // timer first fires after 3 s, then every 3 s.
            if(smartLock.started) {
               smartLock.verbose("# Task queue is running, skip!");
            } else {
               smartLock.verbose("# Activating task queue ...");
               smartLock.timer = new Timer();
               smartLock.timer.schedule(new TaskTimeoutTask(smartLock), 3000L, 3000L);
               smartLock.started = true;
            }

            LockConnection.LockConnectionListener connectListener = smartLock.connectListener;
            if (connectListener != null) {
               // onPairingCheck is sent whether the timer was just started or was already running.
               connectListener.onPairingCheck(smartLock.device);
            }
         }
      }

   }

   @Override
   public void onDisconnected() {
      // The flags must be cleared because onConnected2 reads them; stale values from the previous
      // device would pick the wrong path.
      this.writeCharacteristic = null;
      this.hasMainService = false;
      this.hasAltService = false;
      this.callback = null;
   }

   @Override
   public void onServiceDiscovered(BluetoothGattService service) {
      String uuid = service.getUuid().toString();
      // Service UUIDs not listed here leave all state untouched.
      switch (uuid) {
         case "0000fff0-0000-1000-8000-00805f9b34fb":
            this.hasMainService = true;
            break;
         case "f000ffc0-0451-4000-b000-000000000000":
         case "00060000-f8ce-11e4-abf4-0002a5d5c51b":
            this.hasAltService = true;
            break;
         case "f000ffd0-0451-4000-b000-000000000000":
            // getCharacteristic may return null, and the field is overwritten anyway, so a missing
            // characteristic also discards one cached from the other service.
            this.writeCharacteristic = service.getCharacteristic(UUID.fromString("f000ffd1-0451-4000-b000-000000000000"));
            if (this.writeCharacteristic == null) {
               this.error("SERVICE_UUID_TI_OAD_RESET missing characteristic %s!", "f000ffd1-0451-4000-b000-000000000000");
            }
            break;
         case "00001802-0000-1000-8000-00805f9b34fb":
            this.writeCharacteristic = service.getCharacteristic(UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb"));
            if (this.writeCharacteristic == null) {
               this.error("SERVICE_UUID_IMMEDIATE_ALERT missing characteristic %s!", "00002a06-0000-1000-8000-00805f9b34fb");
            }
            break;
         default:
            break;
      }

   }

   @Override
   public void onServicesDiscovered() {
   }

   @Override
   public boolean writeValue(String characteristcUuid, byte[] value) {
      // Any other UUID goes to GattTransceiver's own write path.
      if (!characteristcUuid.equals("f000ffd1-0451-4000-b000-000000000000") && !characteristcUuid.equals("00002a06-0000-1000-8000-00805f9b34fb")) {
         return super.writeValue(characteristcUuid, value);
      }

      // Returns false without writing when neither special service was discovered, or when its
      // characteristic was missing.
      if(this.writeCharacteristic == null) {
         this.error("\"%s\" was not properly initialized!", characteristcUuid);
         return false;
      }

      this.trace("Writting %s to \"%s\" ...", AppUtils.bytesToHex(value), characteristcUuid);
      this.writeCharacteristic.setValue(value);
      boolean success = this.write(this.writeCharacteristic);
      this.trace("Write to \"%s\" %s", characteristcUuid, success ? "success" : "failed!");
      return success;
   }
}
