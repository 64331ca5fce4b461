/*
 * Drives the lock pairing screen. It registers the lock with the server and binds it to the
 * account. It then reads identity data and keys from the lock over Bluetooth and uploads them,
 * showing a pairing or failed status along the way. Each stage ends in a callback that posts the
 * next one with postDelayed, so the flow is a chain of asynchronous steps rather than one call.
 * The step field records the stage last entered so retry can restart there, and kdsLock is the
 * shared record that the reads fill and sendBindingInfo finally sends.
 */
package com.elrifen.home.ui.add.lock;

import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.base.Callback;
import com.elrifen.home.base.ResultCallback;
import com.elrifen.home.business.keys.LockKeyReader;
import com.elrifen.home.business.smartlock.KeyParser;
import com.elrifen.home.business.smartlock.LockCommands;
import com.elrifen.home.core.net.NetApi;
import com.elrifen.home.core.net.callback.AlfredResponse;
import com.elrifen.home.core.net.callback.NetCallback;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.Device;
import com.elrifen.home.model.DeviceType;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.KdsLockKey;
import com.elrifen.home.model.Schedule;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.home.util.SnackbarUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class PairingFragment extends AddLockFragment {
    /**
     * Server device returned by createDevice; reportFailure clears it back to null.
     */
    Device device;
    /**
     * Local lock record found by the host's did; bindLock replaces it with the newly stored
     * record, and each Bluetooth read writes into it.
     */
    KdsLock kdsLock;
    /**
     * 1 while creating and binding, 2 while reading from the lock, 3 while uploading; the retry
     * button picks its restart point from this, and any other value only resets the status view.
     */
    int step;

    TextView statusText;
    ConstraintLayout failedLayout;
    private PairingHelpDialog solveDialog;

    /**
     * Posted 60000 ms after pairing starts; unless sendBindingInfo or reportFailure removes it
     * first, it switches the screen to the failed state.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public final void run() {
            showPairingFailed();
        }
    };

    /**
     * Posted by reportFailure with zero delay, so the failed view is set from a posted task rather
     * than inside the network callback.
     */
    Runnable failureTask = new Runnable() {
        @Override
        public final void run() {
            showPairingFailed();
        }
    };

    /**
     * Shows its param as a snackbar; reportFailure sets param just before posting, so the message
     * is whatever param holds when the task runs.
     */
    Callback<String> messageTask = new Callback<String>() {
        @Override
        public final void execute(String msg) {
            SnackbarUtil.show(layout, msg, 0);
        }
    };

    /**
     * Builds a debug listing with one key per line, each followed by a comma, rendering schedules
     * in the lock's time zone; a null slot prints as N/A with "Always". For [null, k] the result
     * is "[\n\t{ N/A, "Always" },\n\t{ <k name>, "<k schedule>" },\n]".
     */
    private String describeKeys(KdsLockKey[] keys) {
        StringBuilder builder = new StringBuilder();
        builder.append("[\n");
        for (KdsLockKey key : keys) {
            builder.append("\t");
            builder.append(key == null ? AppUtils.format("{ N/A, \"Always\" }") :
                    AppUtils.format("{ %s, \"%s\" }", key.showName(),
                            key.showSchedule(kdsLock.getExt().getTimeZone())));
            builder.append(",\n");
        }
        return builder.append("]").toString();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_binding_lock_pairing, container, false);
        statusText = (TextView) view.findViewById(R.id.txt_binding_pairing_status);
        failedLayout = (ConstraintLayout) view.findViewById(R.id.lyt_binding_failed);

        // Retry restarts from the stage in step: 1 creates and binds again from scratch, 2 rereads
        // everything from the lock, and 3 repeats only the server upload.
        Button retryBtn = (Button) view.findViewById(R.id.btn_binding_failed_retry);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                showPairing();
                switch (step) {
                    case 1:
                        startPairing();
                        break;
                    case 2:
                        // The old timeout is removed before a new one is posted, so the reread
                        // gets a fresh 60000 ms window and only this one timeout is queued.
                        removeTask(timeoutTask);
                        postDelayed(timeoutTask, 60000);
                        readDeviceInfo();
                        break;
                    case 3:
                        sendBindingInfo();
                        break;
                    default:
                }
            }
        });

        Button solveBtn = (Button) view.findViewById(R.id.btn_binding_failed_solve);
        solveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                solveDialog.show();
            }
        });

        // The dialog's confirm button hands control back to the host through onSolveConfirmed.
        solveDialog = new PairingHelpDialog(getActivity(), new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                host.onSolveConfirmed();
            }
        });

        showPairing();
        // kdsLock must be loaded before startPairing, which reads its device ID for createDevice.
        kdsLock = lockRepository.findLock(host.getDid());
        startPairing();
        return view;
    }

    /**
     * Switches the status text to the accent color and failed message and reveals the layout
     * holding the retry and help buttons; showPairing undoes each of these.
     */
    private void showPairingFailed() {
        statusText.setTextColor(AppUtils.getColor(R.color.afColorAccentLight));
        statusText.setText(R.string.binding_lock_pairing_failed);
        failedLayout.setVisibility(View.VISIBLE);
    }

    private void showPairing() {
        statusText.setTextColor(AppUtils.getColor(R.color.afColorPrimaryLight));
        statusText.setText(R.string.binding_lock_pairing);
        failedLayout.setVisibility(View.GONE);
    }

    /**
     * Removing the timeout first keeps the failed state from being triggered a second time by the
     * 60000 ms task after the error has already been reported.
     */
    private void reportFailure(String msg) {
        removeTask(timeoutTask);
        postDelayed(failureTask, 0);
        messageTask.param = msg;
        postDelayed(messageTask, 0);
        this.device = null;
    }

    /**
     * Builds a new lock record from the server device, copying status, name, Bluetooth name and
     * password2 from the record pairing began with and taking the phone's default time zone. The
     * old record is then replaced in the repository, so the host's did changes here.
     */
    private void bindLock(final Device device) {
        KdsLock lock = new KdsLock(device);
        lock.setStatus(kdsLock.getStatus());
        lock.getExt().setName(kdsLock.getExt().getName());
        lock.getExt().setBluetoothName(kdsLock.getExt().getBluetoothName());
        lock.getExt().setPassword2(kdsLock.getExt().getPassword2String());
        lock.getExt().setTimeZone(TimeZone.getDefault().getID());
        lockRepository.removeLock(host.getDid());
        lockRepository.getLocks().add(lock);
        host.setDid(lock.getDid());

        // The Bluetooth manager is bound to the new did, then kdsLock is reloaded by that did so
        // every later read writes into the stored record rather than the old one.
        bleManager.bindDid(lock.getDid());
        kdsLock = lockRepository.findLock(host.getDid());

        readDeviceInfo();
    }

    /**
     * Stage 1: createDevice, then bind with the returned device's ID and MAC. Only a successful
     * bind reaches bindLock; a failure of either call goes to reportFailure with the server's
     * message.
     */
    private void startPairing() {
        step = 1;
        NetApi.deviceApi.createDevice(kdsLock.getDeviceID(), DeviceType.DOOR_LOCK, new NetCallback<Device, AlfredResponse>() {
            @Override
            public final void onSucc(Device device) {
                PairingFragment.this.device = device;
                NetApi.bindApi.bind(device.getDeviceID(), device.getMac(), DeviceType.DOOR_LOCK, new NetCallback<Object, AlfredResponse>() {
                    @Override
                    public final void onSucc(Object nothing) {
                        bindLock(PairingFragment.this.device);
                    }

                    @Override
                    public final void onFail(AlfredResponse response) {
                        reportFailure(response.msg);
                    }
                });
            }

            @Override
            public final void onFail(AlfredResponse response) {
                reportFailure(response.msg);
            }
        });
        // The timeout is armed as soon as the request is sent, not in a callback, so it also fires
        // when the server never answers.
        postDelayed(timeoutTask, 60000);
    }

    /**
     * Stage 2 begins here; the first read runs from a task posted with zero delay.
     */
    final void readDeviceInfo() {
        step = 2;
        postDelayed(new Runnable() {
            @Override
            public final void run() {
                readSystemId();
            }
        }, 0);
    }

    /**
     * Reads a characteristic and stores the raw bytes as the system ID. On failure the stored
     * value is left unchanged and the chain still goes on, so one failed read does not stop
     * pairing; each read waits 500 ms before starting the next.
     */
    private void readSystemId() {
        bleManager.readCharacteristic("00002a23-0000-1000-8000-00805f9b34fb", new ResultCallback<byte[]>() {
            @Override
            public final void onSucc(byte[] data) {
                new StringBuilder("# Step1.1 We got SystemID: ").append(AppUtils.bytesToHex(data));
                kdsLock.getExt().setSystemID(data);
                postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        readModelNumber();
                    }
                }, 500);
            }

            @Override
            public final void onFail(Object result) {
                postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        readModelNumber();
                    }
                }, 500);
            }
        });
    }

    /**
     * Decodes the read bytes as ASCII into the model number; a failed read keeps the old value and
     * moves on after 500 ms.
     */
    private void readModelNumber() {
        bleManager.readCharacteristic("00002a24-0000-1000-8000-00805f9b34fb", new ResultCallback<byte[]>() {
            @Override
            public final void onSucc(byte[] data) {
                String modelNumberStr = AppUtils.bytesToAscii(data);
                "# Step1.2 We got ModelNumber: ".concat(String.valueOf(modelNumberStr));
                kdsLock.getExt().setModelNumber(modelNumberStr);
                postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        readFirmwareRev();
                    }
                }, 500);
            }

            @Override
            public final void onFail(Object result) {
                postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        readFirmwareRev();
                    }
                }, 500);
            }
        });
    }

    /**
     * Same pattern as the model number, filling the firmware version.
     */
    private void readFirmwareRev() {
        bleManager.readCharacteristic("00002a26-0000-1000-8000-00805f9b34fb", new ResultCallback<byte[]>() {
            @Override
            public final void onSucc(byte[] data) {
                String firmwareRevStr = AppUtils.bytesToAscii(data);
                "# Step1.3 We got FirmwareRev: ".concat(String.valueOf(firmwareRevStr));
                kdsLock.getExt().setFirmwareVer(firmwareRevStr);
                postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        readHardwareRev();
                    }
                }, 500);
            }

            @Override
            public final void onFail(Object result) {
                postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        readHardwareRev();
                    }
                }, 500);
            }
        });
    }

    /**
     * Same pattern, filling the hardware version.
     */
    private void readHardwareRev() {
        bleManager.readCharacteristic("00002a27-0000-1000-8000-00805f9b34fb", new ResultCallback<byte[]>() {
            @Override
            public final void onSucc(byte[] data) {
                String hardwareRevStr = AppUtils.bytesToAscii(data);
                "# Step1.4 We got HardwareRev: ".concat(String.valueOf(hardwareRevStr));
                kdsLock.getExt().setHardwareVer(hardwareRevStr);
                postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        readSoftwareRev();
                    }
                }, 500);
            }

            @Override
            public final void onFail(Object result) {
                postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        readSoftwareRev();
                    }
                }, 500);
            }
        });
    }

    /**
     * Same pattern, filling the software version, then moves on to readPassword3.
     */
    private void readSoftwareRev() {
        bleManager.readCharacteristic("00002a28-0000-1000-8000-00805f9b34fb", new ResultCallback<byte[]>() {
            @Override
            public final void onSucc(byte[] data) {
                String softwareRevStr = AppUtils.bytesToAscii(data);
                "# Step1.5 We got SoftwareRev: ".concat(String.valueOf(softwareRevStr));
                kdsLock.getExt().setSoftwareVer(softwareRevStr);
                postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        readPassword3();
                    }
                }, 500);
            }

            @Override
            public final void onFail(Object result) {
                postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        readPassword3();
                    }
                }, 500);
            }
        });
    }

    /**
     * Sends the stored system ID to the lock; if that earlier read failed, whatever value the
     * record held is sent. Success continues to time sync and key reads, while failure skips them
     * and jumps straight to the upload stage.
     */
    private void readPassword3() {
        bleManager.send(kdsLock.getExt().getSystemID(), new ResultCallback<byte[]>() {
            @Override
            public final void onSucc(byte[] password3) {
                new StringBuilder("# Step2. we got password3 ").append(AppUtils.bytesToHex(password3));
                postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        readTime();
                    }
                }, 500);
            }

            @Override
            public final void onFail(Object result) {
                postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        sendBindingInfo();
                    }
                }, 500);
            }
        });
    }

    /**
     * Sends the time sync command; either outcome continues to readKeyData after 500 ms.
     */
    private void readTime() {
        bleManager.send(LockCommands.syncTime(), new ResultCallback<Object>() {
            @Override
            public final void onSucc(Object nothing) {
                postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        readKeyData();
                    }
                }, 500);
            }

            @Override
            public final void onFail(Object result) {
                postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        readKeyData();
                    }
                }, 500);
            }
        });
    }

    /**
     * Reads key data with argument 1 and parses it with 0 into the lock record's key list. A
     * failed read goes straight to the upload with zero delay, leaving the key list as it was.
     */
    private void readKeyData() {
        LockKeyReader.getInstance().readKeyData((byte) 1, new ResultCallback<byte[]>() {
            @Override
            public final void onSucc(byte[] data) {
                kdsLock.getExt().setKeys(KeyParser.parseKeys((byte) 0, data));
                postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        queryKeys();
                    }
                }, 500);
            }

            @Override
            public final void onFail(Object result) {
                postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        sendBindingInfo();
                    }
                }, 0);
            }
        });
    }

    /**
     * Reads per-key schedules from the lock and copies each one onto the matching local key;
     * success or failure both continue to sendBindingInfo.
     */
    private void queryKeys() {
        LockKeyReader reader = LockKeyReader.getInstance();
        ResultCallback<KdsLockKey[]> callback = new ResultCallback<KdsLockKey[]>() {
            @Override
            public final void onSucc(KdsLockKey[] lockKeys) {
                AppUtils.format("# %s", describeKeys(lockKeys));
                // Each non-null remote slot equal to a local key gives that key its schedule, read
                // in the lock's time zone; if several slots match, the last one wins, and
                // unmatched keys keep their current schedule.
                for (KdsLockKey localKey : kdsLock.getExt().getKeys()) {
                    for (KdsLockKey remoteKey : lockKeys) {
                        if (remoteKey != null) {
                            if (localKey.equals(remoteKey)) {
                                Schedule remoteSchedule = remoteKey.getSchedule(kdsLock.getExt().getTimeZone());
                                AppUtils.format("# %s inserts a schedule \"%s\"",
                                        localKey.showName(), remoteSchedule.getScheduleString());
                                localKey.setSchedule(remoteSchedule);
                            }
                        }
                    }
                }

                postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        sendBindingInfo();
                    }
                }, 0);
            }

            @Override
            public final void onFail(Object result) {
                postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        sendBindingInfo();
                    }
                }, 0);
            }
        };
        // Only one key query may run at a time; the reader fills five key slots
        if (reader.keysCallback != null) {
            callback.onFail(AlfredError.REQUEST_FAILED);
            return;
        }
        // Resets the reader to index 0 with five empty slots, registers the callback and schedules
        // the first read after 500 ms; the keysCallback set here is what makes a second query fail
        // at the check above.
        reader.keyIndex = 0;
        reader.keys = new KdsLockKey[5];
        Arrays.fill(reader.keys, null);
        reader.keysCallback = callback;
        reader.schedule(reader.readNextKeyTask, 500L);
    }

    /**
     * Stage 3: cancels the 60000 ms timeout and sends the lock's collected fields to the server;
     * fields whose reads failed go with whatever the record holds. Success continues to pushKeys.
     */
    private void sendBindingInfo() {
        step = 3;
        removeTask(timeoutTask);
        Map<String, Object> nodeMap = new HashMap<>();
        nodeMap.put("systemId", kdsLock.getExt().getSystemIDString());
        nodeMap.put("password2", kdsLock.getExt().getPassword2String());
        nodeMap.put("modelnum", kdsLock.getExt().getModelNumber());
        nodeMap.put("fwversion", kdsLock.getExt().getFirmwareVer());
        nodeMap.put("hardversion", kdsLock.getExt().getHardwareVer());
        nodeMap.put("softversion", kdsLock.getExt().getSoftwareVer());
        nodeMap.put("bluetoothname", kdsLock.getExt().getBluetoothName());
        nodeMap.put("timezone", kdsLock.getExt().showTimeZone());
        NetApi.deviceApi.updateDevice(kdsLock.getDid(), nodeMap, new NetCallback<Object, AlfredResponse>() {
            @Override
            public final void onSucc(Object nothing) {
                pushKeys();
            }

            @Override
            public final void onFail(AlfredResponse response) {
                // A failure here updates the view directly instead of through reportFailure, so
                // device is kept, and retry at step 3 sends this update again.
                showPairingFailed();
                SnackbarUtil.show(layout, response.msg, 0);
            }
        });
    }

    private void pushKeys() {
        // With a null or empty key list there is nothing to upload, and binding finishes at once.
        if (kdsLock.getExt().getKeys() == null || kdsLock.getExt().getKeys().size() == 0) {
            // No keys were read from the lock, nothing to upload
            host.onBindingDone();
            return;
        }

        // Uploads the key list with null as the third argument; only success finishes binding, and
        // failure shows the failed state so retry at step 3 resends both the device update and the
        // keys.
        NetApi.deviceApi.uploadKeys(kdsLock.getDid(), kdsLock.getExt().getKeys(), null, new NetCallback<Object, AlfredResponse>() {
            @Override
            public final void onSucc(Object nothing) {
                host.onBindingDone();
            }

            @Override
            public final void onFail(AlfredResponse response) {
                showPairingFailed();
                SnackbarUtil.show(layout, response.msg, 0);
            }
        });
    }
}
