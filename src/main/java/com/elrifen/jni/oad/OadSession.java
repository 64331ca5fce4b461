/*
 * Runs an over-the-air firmware update of a Bluetooth smart lock as a numbered step sequence. Step
 * 1 downloads and MD5-checks the image, steps 2 to 9 drive the lock through update mode, MTU
 * change, identify, block transfer, activation and version read, and step 10 closes the dialog.
 * Most work is queued as Runnables through the TaskProcessor post methods, and the progress
 * percentage is advanced by self-rescheduling poll tasks. Disconnects and failed connects arrive
 * through the lock listener callbacks and are routed into handleReconnect, which decides per step
 * whether to reconnect, go back to step 2 or fail.
 */
package com.elrifen.jni.oad;

import android.os.SystemClock;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.business.logger.Logger;
import com.elrifen.home.business.smartlock.LockConnection;
import com.elrifen.home.business.smartlock.LockController;
import com.elrifen.home.core.net.okgo.model.Progress;
import com.elrifen.home.core.net.okgo.request.GetRequest;
import com.elrifen.home.core.net.okgo.request.base.Request;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.Firmware;
import com.elrifen.home.model.FirmwareUpdateInfo;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.KdsLockBean;
import com.elrifen.jni.async.ResultCallback;
import com.elrifen.jni.async.TaskProcessor;
import com.elrifen.autounlock.BluetoothCharacteristicCallbackHandler;
import com.elrifen.autounlock.LockInfo;
import com.elrifen.autounlock.SessionKeyAuthenticator;
import com.elrifen.jni.common.ByteUtils;
import com.elrifen.jni.callback.FileDownloadCallback;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.http.HttpResult;
import com.elrifen.jni.kdslock.Startable;
import com.elrifen.jni.kdslock.UpdateProgressDialog;
import com.elrifen.jni.util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public final class OadSession extends TaskProcessor implements Startable, LockConnection.LockConnectionListener, OadCallback {
  public final LockController lockController;
  public final OadGattManager gattManager;
  public final KdsLock lock;
  public final String firmwareUrl;
  public final String expectedMd5;
  public final Listener listener;
  /**
   * Attempt counter shared by download and processFile; step 1 sets it to 1, and either path gives
   * up once it exceeds 5.
   */
  public int retryCount;
  /**
   * Parsed info.json of a zip package; stays null when a single firmware file is downloaded, so
   * every use checks it first.
   */
  public FirmwareUpdateInfo updateInfo;
  public OadImage image;
  public int progress;
  /**
   * Counts connect attempts made by reconnectTask and connectTask; reset whenever a connection
   * succeeds or a step restarts.
   */
  public int reconnectCount;
  /**
   * Counts disconnects during block transfer (step 7); more than 5 ends the update with an error.
   */
  public int blockRetries;
  public long blockSendTime;
  /**
   * True once start() has run; steps 2 to 6 only move the progress bar while it is set, so cleared
   * before jumping back to step 2 on a retry.
   */
  public boolean started;
  public final Runnable timeoutTask = new Runnable() {
    @Override
    public void run() {
      // Posted for 300000 ms (five minutes) by start() and re-armed when the package moves on to
      // its second firmware; firing aborts the whole update.
      postError(AppUtils.getString(R.string.ble_upgrade_error_timeout));
    }
  };
  public final Runnable downloadTask = new Runnable() {
    @Override
    public void run() {
      download();
    }
  };
  /**
   * Connects through the OAD GATT manager straight to the lock's MAC address, used after the lock
   * has rebooted; a failed connect call is fed to onConnectFailed so it loops back through
   * handleReconnect.
   */
  public final Runnable reconnectTask = new Runnable() {
    @Override
    public void run() {
      ++reconnectCount;
      LockInfo lockInfo = lock.getBleLock();
      if (gattManager.connect(ApiHolder.bluetoothAdapter.getRemoteDevice(lockInfo.mac), null)) {
        // These links are set only after connect returns true, so callbacks from that connection
        // reach this session.
        gattManager.device = lockInfo;
        gattManager.listener = OadSession.this;
        gattManager.oadSession = OadSession.this;
      } else {
        onConnectFailed(lockInfo, AlfredError.CONNECTION_CREATE_FAILED);
      }
    }
  };
  /**
   * Reconnects through the regular lock controller, used after the new image is enabled in step 8.
   */
  public final Runnable connectTask = new Runnable() {
    @Override
    public void run() {
      ++reconnectCount;
      lockController.connect(lock.getBleLock(), OadSession.this);
    }
  };
  public final Runnable disconnectTask = new Runnable() {
    @Override
    public void run() {
      lockController.disconnect();
    }
  };
  public final Runnable sendBlockTask = new Runnable() {
    @Override
    public void run() {
      sendBlock();
    }
  };
  /**
   * Reads the characteristic by its UUID; the value is handled by FirmwareRevCallback with a
   * reference back to this session.
   */
  public final Runnable readFirmwareRevTask = new Runnable() {
    @Override
    public void run() {
      FirmwareRevCallback firmwareRevCallback = new FirmwareRevCallback(OadSession.this);
      lockController.readCharacteristic("00002a26-0000-1000-8000-00805f9b34fb", firmwareRevCallback);
    }
  };
  /**
   * Each poll task adds 1 to progress every 2 s and stops at its cap without notifying; started at
   * 1, poll10Task shows 2 through 9 and leaves progress at 10.
   */
  public final Runnable poll10Task = new Runnable() {
    @Override
    public void run() {
      if (++progress < 10) {
        notifyProgress();
        postTask(2000, this);
      }
    }
  };
  public final Runnable poll30Task = new Runnable() {
    @Override
    public void run() {
      if (++progress < 30) {
        notifyProgress();
        postTask(2000, this);
      }
    }
  };
  public final Runnable poll80Task = new Runnable() {
    @Override
    public void run() {
      if (++progress < 80) {
        notifyProgress();
        postTask(2000, this);
      }
    }
  };
  public final Runnable poll99Task = new Runnable() {
    @Override
    public void run() {
      if (++progress < 99) {
        notifyProgress();
        postTask(2000, this);
      }
    }
  };

  /**
   * Gets the shared OadGattManager, creating it lazily with double-checked locking on the class so
   * concurrent sessions share one instance.
   */
  public OadSession(KdsLock lock, String firmwareUrl, String expectedMd5, Listener listener) {
    this.lockController = LockController.getInstance();
    if (OadGattManager.instance == null) {
      synchronized (OadGattManager.class) {
        if (OadGattManager.instance == null) {
          OadGattManager.instance = new OadGattManager();
        }
      }
    }
    this.gattManager = OadGattManager.instance;
    this.lock = lock;
    this.firmwareUrl = firmwareUrl;
    this.expectedMd5 = expectedMd5;
    this.listener = listener;
  }

  @Override
  public void onError(int step, Object... params) {
    // The message is params[0]; every postError call here passes a single string.
    LOGI("# Update interrupt in step%d, for reason \"%s\" [TS %dms]", this.step, params[0], elapsedMillis());
    String reason = (String) params[0];
    // Shuts the processor down and clears queued tasks before disconnecting, so no pending
    // reconnect or poll runs afterwards.
    shutdown();
    removePostTasks();
    // Listeners are detached before each disconnect, so the disconnect callbacks cannot re-enter
    // handleReconnect and schedule more work.
    gattManager.listener = null;
    gattManager.disconnect();
    lockController.listener = null;
    lockController.disconnect();
    lock.setStatus(1);
    // The error is shown through a posted task rather than directly from this callback.
    postTask(new ShowErrorTask(this, reason));
    BaseTaskObject.setKeepConnection(false);
  }

  @Override
  public void onSuccess(int taskId) {
    // A completed step advances the sequence, which calls onStep with the next number.
    nextStep();
  }

  @Override
  public void onStep(int step) {
    switch (step) {
      case 1:
        LOGI("# Step%d. Download firmware file", step);
        // Progress 0 ~ 10
        setProgress(1);
        // poll10Task is queued with no delay and ticks the bar while the download runs.
        postTask(poll10Task);
        // Starting at 1 allows attempts while the counter is 1 through 5.
        retryCount = 1;
        download();
        break;
      case 2: { // Reset OAD mode
        LOGI("# Step%d. Reset OAD mode [TS %dms]", step, elapsedMillis());
        if (started) {
          removePostTask(poll10Task);
          // Progress 10 ~ 30
          setProgress(10);
          // poll10Task is replaced by poll30Task here only on a first pass; after a retry (started
          // false) the bar keeps its value.
          postTask(2000, poll30Task);
        }
        reconnectCount = 0;
        BluetoothCharacteristicCallbackHandler handler = lockController.lockManager.transceiver;
        // The transceiver counts as already in update mode when it is ready, exposes the alternate
        // service and lacks the main service.
        boolean alreadyInUpdateMode = handler.isReady() && handler.hasAltService && !handler.hasMainService;
        if (alreadyInUpdateMode) {
          LOGI("# Device is already on update mode, we will disconnect device immediately ...");
          // The disconnect that follows is expected: handleReconnect case 2 turns it into a
          // reconnect through the OAD GATT manager.
          postTask(disconnectTask);
        } else {
          LOGI("# Reseting OAD mode, we will disconnect device after 5 seconds ...");
          // The log labels this as resetting OAD mode; the disconnect is delayed 5 s after the
          // request.
          lockController.readPlatformInfo();
          postTask(5000, disconnectTask);
        }
        break;
      }
      case 3: // Change MTU
        LOGI("# Step%d. Change MTU [TS %dms]", step, elapsedMillis());
        if (started) {
          removePostTask(poll30Task);
          // Progress 30 ~ 33
          setProgress(30);
        }
        // Requests a 244-byte MTU from the GATT manager.
        gattManager.changeMtu(244);
        break;
      case 4: // Check block size
        LOGI("# Step%d. Check block size [TS %dms]", step, elapsedMillis());
        if (started) {
          // Progress 33 ~ 36
          setProgress(33);
        }
        // Writes control value 1, which the step label names as the block size check.
        gattManager.controlChar.setValue(new byte[]{1});
        gattManager.write(gattManager.controlChar);
        break;
      case 5: { // Check image identify
        LOGI("# Step%d. Check image identify [TS %dms]", step, elapsedMillis());
        if (started) {
          // Progress 36 ~ 39
          setProgress(36);
        }
        // Identify payload is built from selected fields of the image header
        byte[] identify = new byte[22];
        Arrays.fill(identify, (byte) 0);
        byte[] data = image.bytes;
        System.arraycopy(data, 0, identify, 0, 8);
        System.arraycopy(data, 12, identify, 8, 1);
        System.arraycopy(data, 13, identify, 9, 1);
        System.arraycopy(data, 16, identify, 10, 4);
        System.arraycopy(data, 24, identify, 14, 4);
        System.arraycopy(data, 32, identify, 18, 4);
        gattManager.identifyChar.setValue(identify);
        gattManager.write(gattManager.identifyChar);
        break;
      }
      case 6: // Start OAD progress
        LOGI("# Step%d. Start OAD progress [TS %dms]", step, elapsedMillis());
        if (started) {
          setProgress(39);
        }
        // Writes control value 3, labelled as starting the OAD transfer.
        gattManager.controlChar.setValue(new byte[]{3});
        gattManager.write(gattManager.controlChar);
        break;
      case 7: // Send blocks
        // Sends the block at image.currentBlock; how blocks advance is driven outside this method.
        sendBlock();
        break;
      case 8: // Enable new image
        LOGI("# Step%d. Enable new image [TS %dms]", step, elapsedMillis());
        // Writes control value 4, labelled as enabling the new image; the lock's reboot is then
        // handled by handleReconnect case 8.
        gattManager.controlChar.setValue(new byte[]{4});
        gattManager.write(gattManager.controlChar);
        break;
      case 9: // Check new firmware baseinfo
        LOGI("# Step%d. Check new firmware baseinfo [TS %dms]", step, elapsedMillis());
        // Reached after the reboot path has started poll99Task; it is stopped before the bar is
        // set to 99.
        removePostTask(poll99Task);
        // Progress 99% --- 100%
        setProgress(99);
        // The value read is handled by SoftwareRevCallback with this session.
        lockController.readCharacteristic("00002a28-0000-1000-8000-00805f9b34fb", new SoftwareRevCallback(this));
        break;
      case 10: // Success
        LOGI("# Update success! Takes a total of %d milliseconds", elapsedMillis());
        // On success the timeout and any poll task are removed and the controller listener is
        // detached before the dialog is dismissed.
        removePostTasks();
        lockController.listener = null;
        postTask(new DismissDialogTask(this));
        BaseTaskObject.setKeepConnection(false);
        break;
      default:
        break;
    }
  }

  /**
   * Validates a downloaded file and picks the image to burn: the file's MD5 must equal expectedMd5
   * case-insensitively; for a .zip it then needs info.json with normal and stack entries whose
   * files exist and match their MD5s, and the stack file is chosen first. On success it builds the
   * OadImage and reports the step done.
   */
  public void processFile(File file) {
    File tmpInfoJson = null;
    File tmpNormalBin = null;
    File tmpStackBin = null;
    File firmwareFile;
    try {
      LOGI("# FILE       : %s", file.getPath());
      LOGI("# Except MD5 : %s", expectedMd5);
      String fileMd5 = ApiHolder.getFileMd5(file.getPath());
      LOGI("# Real MD5   : %s", fileMd5);
      // A null expectedMd5 always fails the check, so no file is accepted without one.
      if (expectedMd5 == null || !expectedMd5.equalsIgnoreCase(fileMd5)) {
        throw new IllegalArgumentException("# Firmware file check failed!");
      }
      if (file.getPath().endsWith(".zip")) {
        LOGI("# We will update use a firmware package");
        File infoJson = new File(ApiHolder.getDownloadFilePath("info.json"));
        tmpInfoJson = infoJson;
        // An already extracted info.json is reused; otherwise the whole package is unzipped into
        // the download directory.
        if (!infoJson.exists()) {
          LOGI("Missing %s, try to unzip ...", "info.json");
          ByteUtils.unzip(file.getPath(), ApiHolder.getDownloadDir());
        }
        updateInfo = (FirmwareUpdateInfo) ApiHolder.parseInfo(infoJson);
        if (updateInfo == null) {
          throw new IllegalArgumentException("Illegal format info.json");
        }
        Firmware normal = updateInfo.getNormal();
        if (normal == null) {
          throw new IllegalArgumentException("# Missing normal info!");
        }
        LOGI("# Stack update normal firmware");
        LOGI("# FILE       : %s", normal.getFile());
        LOGI("# Except MD5 : %s", normal.getMd5());
        tmpNormalBin = new File(ApiHolder.getDownloadFilePath(normal.getFile()));
        if (!tmpNormalBin.exists()) {
          throw new FileNotFoundException("# Missing normal firmware!");
        }
        String realMd5 = ApiHolder.getFileMd5(tmpNormalBin.getPath());
        LOGI("# Real MD5   : %s", realMd5);
        if (!normal.getMd5().equalsIgnoreCase(realMd5)) {
          throw new IllegalArgumentException("# Normal firmware check failed!");
        }
        Firmware stack = updateInfo.getStack();
        if (stack == null) {
          throw new IllegalArgumentException("# Missing stack info!");
        }
        LOGI("# Stack update stack firmware");
        LOGI("# FILE       : %s", stack.getFile());
        LOGI("# Except MD5 : %s", stack.getMd5());
        tmpStackBin = new File(ApiHolder.getDownloadFilePath(stack.getFile()));
        if (!tmpStackBin.exists()) {
          throw new FileNotFoundException("# Missing stack firmware!");
        }
        realMd5 = ApiHolder.getFileMd5(tmpStackBin.getPath());
        LOGI("# Real MD5   : %s", realMd5);
        if (!stack.getMd5().equalsIgnoreCase(realMd5)) {
          throw new IllegalArgumentException("# Stack firmware check failed!");
        }
        LOGI("# We will update stack firmware first!");
        firmwareFile = tmpStackBin;
      } else {
        firmwareFile = file;
      }
    } catch (Exception ex) {
      if (file.exists()) {
        trace("# Clean \"%s\" %s", file.getPath(), file.delete() ? "success" : "failed!");
      }
      if (tmpNormalBin != null && tmpNormalBin.exists()) {
        trace("# Clean \"%s\" %s", tmpNormalBin.getPath(), tmpNormalBin.delete() ? "success" : "failed!");
      }
      if (tmpStackBin != null && tmpStackBin.exists()) {
        trace("# Clean \"%s\" %s", tmpStackBin.getPath(), tmpStackBin.delete() ? "success" : "failed!");
      }
      if (++retryCount > 5) {
        postError(AppUtils.getString(R.string.ble_upgrade_error_image_file));
      } else {
        postTask(5000, downloadTask);
      }
      return;
    } finally {
      if (tmpInfoJson != null && tmpInfoJson.exists()) {
        trace("# Clean \"%s\" %s", tmpInfoJson.getPath(), tmpInfoJson.delete() ? "success" : "failed!");
      }
    }
    LOGI("# Total %dbytes", firmwareFile.length());
    image = new OadImage(firmwareFile);
    image.dumpHeader();
    postSuccess();
  }

  /**
   * Derives the local file name from the URL path; an existing file is processed without a network
   * request, otherwise it is fetched and processFile runs on the result.
   */
  public void download() {
    // Checked first so the retry chain from onError and onProgress stops once retryCount exceeds
    // 5.
    if (retryCount > 5) {
      postError(AppUtils.getString(R.string.ble_upgrade_error_download));
      return;
    }
    String fileName = "";
    try {
      fileName = ApiHolder.resFileName(new URL(firmwareUrl).getFile());
    } catch (MalformedURLException e) {
      // falls back to an empty file name
    }
    final File file = new File(ApiHolder.getDownloadFilePath(fileName));
    if (file.exists()) {
      LOGI("# \"%s\" already download", file.getPath());
      processFile(file);
      return;
    }
    LOGI("# Start to download \"%s\" ...", file.getName());
    // The request is tagged with this session.
    Request request = (GetRequest) new GetRequest<File>(firmwareUrl).tag(this);
    request.execute(new FileDownloadCallback(ApiHolder.getDownloadDir(), file.getName()) {
      @Override
      public void onSuccess(HttpResult<File> result) {
        File file = result.data;
        LOGI("# Download onSuccess \"%s\"", file.getPath());
        processFile(file);
      }

      @Override
      public void onError(HttpResult<File> result) {
        LOGE("# Download onError! (%d / %d)", retryCount, 5);
        ++retryCount;
        // Download errors count one attempt and retry after 5 s; download() itself then decides
        // whether to stop.
        postTask(5000, downloadTask);
      }

      @Override
      public void onProgress(Progress progress) {
        LOGI("# DownloadProgress status %d", progress.status);
        switch (progress.status) {
          case 2:
            LOGI("# DownloadProgress %f", progress.fraction);
            break;
          // Status 4 is handled like a download error: one attempt is counted and the download is
          // re-queued after 5 s.
          case 4:
            LOGE("# DownloadProgress onError! (%d / %d)", retryCount, 5);
            ++retryCount;
            postTask(5000, downloadTask);
            break;
        }
      }
    });
  }

  /**
   * Each log method builds a five-field record of TAG, message, device ID, lock type and model;
   * LOGE goes to Logger.addLog, LOGI to addLogCopy and LOGW to addLogAlt. lock must be non-null.
   */
  @Override
  public void LOGE(String msg) {
    String[] fields = new String[5];
    fields[0] = TAG;
    fields[1] = msg;
    KdsLockBean bean = lock;
    fields[2] = bean.getDeviceID();
    fields[3] = bean.getType().toString();
    fields[4] = bean.getModel();
    Logger.addLog(fields);
  }

  @Override
  public void LOGI(String msg) {
    String[] fields = new String[5];
    fields[0] = TAG;
    fields[1] = msg;
    KdsLockBean bean = lock;
    fields[2] = bean.getDeviceID();
    fields[3] = bean.getType().toString();
    fields[4] = bean.getModel();
    Logger.addLogCopy(fields);
  }

  @Override
  public void LOGW(String msg) {
    String[] fields = new String[5];
    fields[0] = TAG;
    fields[1] = msg;
    KdsLockBean bean = lock;
    fields[2] = bean.getDeviceID();
    fields[3] = bean.getType().toString();
    fields[4] = bean.getModel();
    Logger.addLogAlt(fields);
  }

  /**
   * Returns true when a disconnect or failed connect is part of the expected flow for the current
   * step (2, 7 or 8) and has been handled; any other step returns false and the caller posts an
   * error.
   */
  public boolean handleReconnect() {
    switch (step) {
      case 2: // Reset OAD mode
        // Each attempt happens 10 s apart, so the lock gets about eleven tries, roughly two
        // minutes, to come back after the reset.
        if (reconnectCount > 10) {
          LOGE("# Step%d. After reset OAD mode, reconnect lock failed!", step);
          reconnectCount = 0;
          postError(AppUtils.getString(R.string.ble_upgrade_error_reset_oad_mode_failed));
        } else {
          LOGI("# Step%d. After reset OAD mode, we will try reconnect after 10 seconds ...", step);
          // Step2 reconnect
          postTask(10000, reconnectTask);
        }
        return true;
      case 7:
        // blockSendTime is only logged here and reset, so the next timing starts fresh.
        long blockSendUsed = SystemClock.elapsedRealtime() - blockSendTime;
        LOGI("# Sending block taken %d seconds", blockSendUsed / 1000);
        blockSendTime = 0L;
        if (++blockRetries > 5) {
          LOGE("# Step%d. Sending block retry too much times!", step);
          blockRetries = 0;
          postError(AppUtils.getString(R.string.ble_upgrade_error_disconnected));
        } else {
          // A dropped transfer restarts from step 2 rather than resuming, with started cleared so
          // the progress bar is not reset.
          reconnectCount = 0;
          postTask(1000, reconnectTask);
          LOGI("# Return to Step2, we will retry to burn the file");
          started = false;
          step = 2;
        }
        return true;
      case 8:
        if (reconnectCount > 10) {
          LOGE("# Step%d. After reboot, reconnect lock failed!", step);
          reconnectCount = 0;
          postError(AppUtils.getString(R.string.ble_upgrade_error_reconnect_failed));
        } else {
          // When the stack image of a package is burnt but the normal one is not, the flow returns
          // to step 2 for the second image and the five-minute timeout starts over.
          if (updateInfo != null && updateInfo.getStack().isBurnt() && !updateInfo.getNormal().isBurnt()) {
            // Stack update complete, need to update normal firmware
            reconnectCount = 0;
            postTask(10000, reconnectTask);
            LOGI("# Step%d. After reboot, return to Step2, we still have a firmware to burn", step);
            started = false;
            step = 2;
            removePostTask(timeoutTask);
            postTask(300000, timeoutTask);
          } else {
            LOGI("# Step%d. After reboot, we will try reconnect after 10 seconds ...", step);
            // For the final image the bar jumps to 80 and creeps towards 99 while the lock reboots
            // and reconnects through the controller after 10 s.
            postTask(new Runnable() {
              @Override
              public void run() {
                removePostTask(poll80Task);
                setProgress(80);
                postTask(2000, poll99Task);
              }
            });
            postTask(10000, connectTask);
          }
        }
        return true;
    }
    return false;
  }

  /**
   * Builds one block: a 4-byte little-endian block index followed by up to blockSize - 4 image
   * bytes. With blockSize 244, block 3 starts at offset 720; if the image is 800 bytes only 80
   * remain, so the block is 84 bytes with index bytes 03 00 00 00.
   */
  public void sendBlock() {
    OadImage image = this.image;
    image.trace("# Send block [ %d / %d ]", image.currentBlock, image.blockCount);
    // Each block carries a 4-byte little-endian block index followed by the payload
    int payloadSize = image.blockSize - 4;
    int offset = image.currentBlock * payloadSize;
    byte[] data = image.bytes;
    int remaining = data.length - offset;
    // Shortens the last block to the remaining bytes; a currentBlock past the end would make this
    // negative.
    if (remaining < payloadSize) {
      payloadSize = remaining;
    }
    int blockLength = payloadSize + 4;
    byte[] block = new byte[blockLength];
    for (int i = 0; i < blockLength; i++) {
      block[i] = 0;
    }
    int index = image.currentBlock;
    // Index 300 (0x12C) is written as 2C 01 00 00.
    System.arraycopy(new byte[]{(byte) (index & 0xff), (byte) (index >> 8 & 0xff), (byte) (index >> 16 & 0xff),
        (byte) (index >> 24 & 0xff)}, 0, block, 0, 4);
    System.arraycopy(data, offset, block, 4, payloadSize);
    gattManager.blockChar.setValue(block);
    gattManager.write(gattManager.blockChar);
  }

  /**
   * The listener must be an UpdateProgressDialog, because it is cast before each update.
   */
  public void notifyProgress() {
    Listener listener = this.listener;
    if (listener != null) {
      ((UpdateProgressDialog) listener).setProgress(progress);
    }
  }

  public void setProgress(int progress) {
    this.progress = progress;
    this.notifyProgress();
  }

  /**
   * Starts only when the lock's detail flag is 2; it then resets progress, keeps the connection
   * open, arms the five-minute timeout and takes over the lock controller's listener.
   */
  @Override
  public void start() {
    if (lock != null && lock.getDetailFlag() == 2) {
      LOGI("# Update start!");
      started = true;
      progress = 0;
      start2();
      BaseTaskObject.setKeepConnection(true);
      postTask(300000, timeoutTask);
      lockController.listener = this;
    } else {
      postError(AppUtils.getString(R.string.ble_upgrade_error_device));
    }
  }

  @Override
  public void onPairingCheck(LockInfo lockInfo) {
    LOGI("# Step%d. lock connected [TS %dms]", step, elapsedMillis());
    reconnectCount = 0;
    switch (step) {
      case 2: {
        LOGI("# Step%d. OAD Update will start after authentication", step);
        // In step 2 the update continues only after authentication, whose result comes back
        // through this callback and queues moveStep 5 s later.
        gattManager.firmwareCallback = new ResultCallback<Void, AlfredError>() {
          @Override
          public void onSucc(Void value) {
            LOGI("# Step%d. OAD Update will start after 5 seconds ... [TS %dms]", step, elapsedMillis());
            moveStep.params = new Object[0];
            postTask(5000, moveStep);
          }

          @Override
          public void onFail(AlfredError error) {
            postError(AppUtils.getString(R.string.ble_upgrade_error_authentication_failed));
          }
        };
        // The authenticator is cleared and re-keyed from the device's two passwords for this
        // connection.
        SessionKeyAuthenticator authenticator = gattManager.crypto;
        authenticator.clear();
        authenticator.setKeyPrefix(gattManager.device.password1);
        authenticator.setKeySuffix(gattManager.device.password2);
        // Pairing key is zero-padded to 16 bytes
        byte[] paddedKey = new byte[16];
        Arrays.fill(paddedKey, (byte) 0);
        byte[] pairingKey = gattManager.device.systemId;
        System.arraycopy(pairingKey, 0, paddedKey, 0, pairingKey.length);
        // The packet is built with type 1 and byte 1 is then overwritten with 1 before it is
        // written to the service characteristic.
        byte[] command = ByteUtils.buildPacket((byte) 1, paddedKey);
        command[1] = 1;
        gattManager.writeValue("0000ffe9-0000-1000-8000-00805f9b34fb", command);
        break;
      }
      case 8:
        // In step 8 a reconnect after reboot queues moveStep 5 s later, continuing to the version
        // check.
        LOGI("# Step%d. check firmware version will start after 5 seconds ...", step);
        moveStep.params = new Object[0];
        postTask(5000, moveStep);
        if (updateInfo != null && updateInfo.getNormal().isBurnt()) {
          LOGI("# Firmware package update completed!");
        }
        break;
    }
  }

  /**
   * A connection in update mode at step 2 continues after 5 s; in any other step the lock is
   * disconnected after 1 s.
   */
  @Override
  public void onStatusChanged(LockInfo lockInfo) {
    LOGI("# Step%d. lock connected in update mode [TS %dms]", step, elapsedMillis());
    reconnectCount = 0;
    if (step == 2) {
      LOGI("# Step%d. OAD Update will start after 5 seconds ...", step);
      moveStep.params = new Object[0];
      postTask(5000, moveStep);
    } else {
      postTask(1000, disconnectTask);
    }
  }

  @Override
  public void onConnectFailed(LockInfo lockInfo, AlfredError error) {
    LOGI("# Step%d. lock connect failed!(%s) [TS %dms]", step, error.toDescription(), elapsedMillis());
    // A failure that handleReconnect does not handle ends the update.
    if (handleReconnect()) {
    } else {
      postError(AppUtils.getString(R.string.ble_upgrade_error_reconnect_failed));
    }
  }

  @Override
  public void onDisconnected(LockInfo lockInfo) {
    LOGI("# Step%d. lock disconnected! [TS %dms]", step, elapsedMillis());
    // An unexpected disconnect in any step other than 2, 7 or 8 ends the update.
    if (handleReconnect()) {
    } else {
      postError(AppUtils.getString(R.string.ble_upgrade_error_disconnected));
    }
  }

  /**
   * The formatted variants fill the message with AppUtils.format and go to the same three Logger
   * calls as the plain ones.
   */
  @Override
  public void LOGE(String format, Object... args) {
    String[] fields = new String[5];
    fields[0] = TAG;
    fields[1] = AppUtils.format(format, args);
    KdsLockBean bean = lock;
    fields[2] = bean.getDeviceID();
    fields[3] = bean.getType().toString();
    fields[4] = bean.getModel();
    Logger.addLog(fields);
  }

  @Override
  public void LOGI(String format, Object... args) {
    String[] fields = new String[5];
    fields[0] = TAG;
    fields[1] = AppUtils.format(format, args);
    KdsLockBean bean = lock;
    fields[2] = bean.getDeviceID();
    fields[3] = bean.getType().toString();
    fields[4] = bean.getModel();
    Logger.addLogCopy(fields);
  }

  @Override
  public void LOGW(String format, Object... args) {
    String[] fields = new String[5];
    fields[0] = TAG;
    fields[1] = AppUtils.format(format, args);
    KdsLockBean bean = lock;
    fields[2] = bean.getDeviceID();
    fields[3] = bean.getType().toString();
    fields[4] = bean.getModel();
    Logger.addLogAlt(fields);
  }
}
