/*
 * Drives an over-the-air firmware update of a Cypress-based smart lock as a ten-step sequence run
 * by TaskProcessor. Each step's work starts in onStep, and postSuccess or postError moves the
 * sequence on or ends it. The firmware is downloaded and checked against an MD5, and the lock is
 * reset into update mode and authenticated. The image is then sent as bootloader packets through
 * the shared CypressOtaHandler, and after a reboot the new software revision is read back. BLE
 * connection callbacks go to handleReconnect, which retries or fails depending on the current
 * step. Fixed-delay Runnables on BaseTaskObject handle retries, chunk pacing, the overall timeout
 * and a progress bar that creeps forward between steps.
 */
package com.elrifen.home.business.smartlock.cypress;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.business.logger.Logger;
import com.elrifen.home.business.smartlock.LockConnection;
import com.elrifen.home.business.smartlock.LockController;
import com.elrifen.home.core.net.okgo.model.Progress;
import com.elrifen.home.core.net.okgo.request.GetRequest;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.async.TaskProcessor;
import com.elrifen.autounlock.BluetoothCharacteristicCallbackHandler;
import com.elrifen.autounlock.LockInfo;
import com.elrifen.autounlock.SessionKeyAuthenticator;
import com.elrifen.jni.common.ByteUtils;
import com.elrifen.jni.callback.FileDownloadCallback;
import com.elrifen.jni.dialog.UpdateDialog;
import com.elrifen.jni.firmware.Checksum;
import com.elrifen.jni.firmware.DataLine;
import com.elrifen.jni.firmware.DialogDismissTask;
import com.elrifen.jni.firmware.FirmwareLoader;
import com.elrifen.jni.firmware.Header;
import com.elrifen.jni.firmware.SmartLockTask;
import com.elrifen.jni.firmware.SoftwareRevCallback;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.kdslock.Startable;
import com.elrifen.jni.kdslock.UpdateProgressDialog;
import com.elrifen.jni.http.HttpResult;
import com.elrifen.jni.util.AppUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

/**
 * Acts as the TaskProcessor for the whole update, the connection listener for both the lock
 * controller and the OTA driver, and the Startable behind a progress dialog.
 */
public final class OtaUpdateTask extends TaskProcessor implements Startable, LockConnection.LockConnectionListener, CypressOtaHost.CypressOtaListener {

    /**
     * Casts in notifyProgress and fail require this to be an UpdateProgressDialog whenever it is
     * non-null.
     */
    public final Startable.Listener callback;
    public final SmartLockTask commandBuilder;
    /**
     * The process-wide CypressOtaHandler singleton, so every update task shares one driver and its
     * callback fields.
     */
    public final CypressOtaHandler bleDriver;
    public final LockController lockManager = LockController.getInstance();
    public final KdsLock lock;
    public final String downloadUrl;
    public final String expectedMd5;

    /**
     * Holds a failure reason from steps 5 to 7 while an exit-bootloader command goes out;
     * handleReconnect reports it once the link drops, and step 4 clears it.
     */
    public String pendingError;
    /**
     * Set only after a downloaded file passes the MD5 check and parses; steps 4 to 8 read its
     * header, metadata and block cursor.
     */
    public FirmwareLoader firmwareImage;
    /**
     * Counts reconnect tries in steps 2 and 8; reset to 0 on each successful connect and by
     * sendExitBootloader.
     */
    public int reconnectAttempts;
    /**
     * Percentage shown in the dialog; the tick tasks add one per tick and the step handlers
     * overwrite it.
     */
    public int stepProgress;
    public long blockStartTime;
    /**
     * Shared by download failures and parse failures, so both count against the same
     * MAX_RETRY_COUNT budget.
     */
    public int retryCount;

    // ========================================================================================================

    public OtaUpdateTask(KdsLock lock, String url, String md5, Startable.Listener callback) {
        super();
        if (CypressOtaHandler.instance == null) {
            synchronized (CypressOtaHandler.class) {
                if (CypressOtaHandler.instance == null) {
                    CypressOtaHandler.instance = new CypressOtaHandler();
                }
            }
        }
        // The command builder wraps this same driver, so packets it sends and the callbacks set on
        // bleDriver go through one connection.
        bleDriver = CypressOtaHandler.instance;
        commandBuilder = new SmartLockTask(bleDriver);
        this.lock = lock;
        this.downloadUrl = url;
        this.expectedMd5 = md5;
        this.callback = callback;
    }

    // ========================================================================================================

    @Override
    public void onStep(final int step) {
        // The step handlers bump progress to a fixed mark and start or stop a tick task. Each
        // handler fires one asynchronous action and returns without waiting. The reply arrives
        // later through onSuccess, onError or a connection callback, which advances the step.
        switch (step) {
            case STEP_1:
                LOGI("# Step%d. Download firmware file", step);
                updateProgress(1);

                // Starts the tick immediately, so the bar moves from 1 toward 10 while the
                // download runs.
                BaseTaskObject.postTask(tick10Task);

                // Download attempts are counted from 1, so downloadFirmware allows attempts 1
                // through 5 before it gives up.
                retryCount = 1;
                downloadFirmware();
                break;
            case STEP_2:
                LOGI("# Step%d. Reset OTA mode [TS %dms]", step, elapsedMillis());

                BaseTaskObject.removePostTask(tick10Task);
                updateProgress(10);

                BaseTaskObject.postTask(2000L, tick20Task);

                reconnectAttempts = 0;

                // Being ready with only the alternate service and no main service is treated as
                // already in update mode, so the reset request is skipped and only a disconnect is
                // needed.
                BluetoothCharacteristicCallbackHandler handler = lockManager.lockManager.transceiver;
                boolean match = handler.isReady() && handler.hasAltService && !handler.hasMainService;
                if (match) {
                    LOGI("# Device is already on update mode, we will disconnect device immediately ...");
                    BaseTaskObject.postTask(disconnectDeviceTask);
                } else {
                    LOGI("# Reseting OTA mode, device will be disconnected immediately ...");
                    // After this request the lock drops the link, and onDisconnected sends step 2
                    // into handleReconnect, which schedules reconnectAfterResetTask.
                    lockManager.readPlatformInfo();
                }
                break;
            case STEP_3:
                LOGI("# Step%d. Change MTU [TS %dms]", step, elapsedMillis());

                BaseTaskObject.removePostTask(tick20Task);
                updateProgress(20);

                // With 512 bytes negotiated, the largest data packet from sendNextBlock fits in
                // one write: 300 data bytes plus 15 bytes of framing makes 315.
                bleDriver.changeMtu(MAX_MTU);
                break;
            case STEP_4:
                LOGI("# Step%d. Enter bootloader [TS %dms]", step, elapsedMillis());
                updateProgress(23);

                pendingError = null;

                Header image = firmwareImage.header;
                byte checksumType = image.checksumType;

                // Enter bootloader: product id followed by two reserved bytes
                byte[] enterBootloader = new byte[13];
                // Bytes 2 and 3 hold the payload length in little-endian order: 6 here, the 4
                // product-id bytes plus the 2 reserved bytes.
                enterBootloader[0] = 1;
                enterBootloader[1] = 56;
                enterBootloader[2] = 6;
                enterBootloader[3] = 0;
                for (int i = 0; i < 4; i++) {
                    enterBootloader[4 + i] = image.productId[i];
                }
                enterBootloader[8] = 0;
                enterBootloader[9] = 0;
                // The checksum is passed the count 10, the bytes ahead of it, and is stored low
                // byte first at indexes 10 and 11 before the closing byte.
                int checksum = Checksum.checksum(checksumType & 0xff, 10, enterBootloader);
                enterBootloader[10] = (byte) checksum;
                enterBootloader[11] = (byte) (checksum >> 8);
                enterBootloader[12] = 23;
                commandBuilder.trace("OTAEnterBootLoaderCmd: %s", AppUtils.bytesToHex(enterBootloader));
                ((CypressOtaHandler) commandBuilder.smartLock).sendOtaCommand(enterBootloader);
                break;
            case STEP_5:
                LOGI("# Step%d. Set Application Metadata [TS %dms]", step, elapsedMillis());
                updateProgress(26);

                FirmwareLoader imageBuilder = firmwareImage;
                image = imageBuilder.header;
                checksumType = image.checksumType;

                Pair metadata = imageBuilder.appMetadata;
                byte[] begin = (byte[]) metadata.first;
                byte[] last = (byte[]) metadata.second;

                // Set application metadata: app id, start address and length
                byte[] appMeta = new byte[16];
                // The length field is 9: one app-id byte plus the 4-byte start address and the
                // 4-byte length taken from the image's metadata pair.
                appMeta[0] = 1;
                appMeta[1] = 76;
                appMeta[2] = 9;
                appMeta[3] = 0;
                appMeta[4] = image.appId;
                for (int i = 0; i < 4; i++) {
                    appMeta[5 + i] = begin[i];
                }
                for (int i = 0; i < 4; i++) {
                    appMeta[9 + i] = last[i];
                }
                // Checksum count 13 covers indexes 0 to 12, ending with the last metadata byte.
                checksum = Checksum.checksum(checksumType & 0xff, 13, appMeta);
                appMeta[13] = (byte) checksum;
                appMeta[14] = (byte) (checksum >> 8);
                appMeta[15] = 23;
                commandBuilder.trace("OTASetAppMetadataCmd: %s", AppUtils.bytesToHex(appMeta));
                ((CypressOtaHandler) commandBuilder.smartLock).sendOtaCommand(appMeta);
                break;
            case STEP_6:
                // This step produces no log or progress update of its own; each call sends one
                // chunk, and sendNextBlock posts success once every block has gone out.
                sendNextBlock();
                break;
            case STEP_7:
                LOGI("# Step%d. Verify Application [TS %dms]", step, elapsedMillis());
                // tick86Task was started by ScheduledRetryTask when the block transfer began.
                BaseTaskObject.removePostTask(tick86Task);
                updateProgress(86);

                image = firmwareImage.header;
                checksumType = image.checksumType;

                byte[] verifyApp = new byte[8];
                // The payload is the single app-id byte, so the length field is 1 and the checksum
                // covers the first 5 bytes.
                verifyApp[0] = 1;
                verifyApp[1] = 49;
                verifyApp[2] = 1;
                verifyApp[3] = 0;
                verifyApp[4] = image.appId;
                checksum = Checksum.checksum(checksumType & 0xff, 5, verifyApp);
                verifyApp[5] = (byte) checksum;
                verifyApp[6] = (byte) (checksum >> 8);
                verifyApp[7] = 23;
                commandBuilder.trace("OTAVerifyAppCmd: %s", AppUtils.bytesToHex(verifyApp));
                ((CypressOtaHandler) commandBuilder.smartLock).sendOtaCommand(verifyApp);
                break;
            case STEP_8:
                LOGI("# Step%d. Exit Bootloader [TS %dms]", step, elapsedMillis());
                updateProgress(89);

                // The tick runs from 89 toward 99 while the lock reboots and reconnects, which can
                // take several RECONNECT_INTERVAL periods.
                BaseTaskObject.postTask(tick99Task);
                sendExitBootloader();
                break;
            case STEP_9:
                LOGI("# Step%d. Check new firmware baseinfo [TS %dms]", step, elapsedMillis());

                BaseTaskObject.removePostTask(tick99Task);
                updateProgress(99);

                // The 0x2A28 UUID is the standard Bluetooth Software Revision String
                // characteristic, read from the rebooted lock through the lock controller.
                lockManager.readCharacteristic("00002a28-0000-1000-8000-00805f9b34fb", new SoftwareRevCallback(this));
                break;
            case STEP_10:
                LOGI("# Update success! Takes a total of %d milliseconds", elapsedMillis());
                // Drops every pending delayed task, including the overall timeout and any leftover
                // tick, so none of them fires after success.
                BaseTaskObject.removePostTasks();

                // Detached before the dialog closes so that later connection events no longer
                // reach this task.
                lockManager.listener = null;
                BaseTaskObject.postTask(new DialogDismissTask(this));

                BaseTaskObject.setKeepConnection(false);
                break;
        }
    }

    /**
     * Whatever step number is passed is ignored; the processor simply moves to the step after the
     * current one.
     */
    @Override
    public void onSuccess(int nextStep) {
        nextStep();
    }

    @Override
    public void onError(int currentStep, Object... parameters) {
        LOGI("# Update interrupt in step%d, for reason \"%s\" [TS %dms]", step, parameters[0], elapsedMillis());

        // Steps 5 to 7 run inside the bootloader. On an error there, the reason is held and an
        // exit-bootloader command is sent first. The failure is reported by handleReconnect once
        // the lock drops the link; with the link already gone it is reported at once.
        if (currentStep > STEP_4 && currentStep < STEP_8 && bleDriver.isReady()) {
            // parameters[0] must be a String or null, since it is cast here and in fail.
            pendingError = (String) parameters[0];
            sendExitBootloader();
        } else {
            fail((String) parameters[0]);
        }
    }

    // ========================================================================================================

    public void downloadFirmware() {
        // With retryCount starting at 1 and MAX_RETRY_COUNT at 5, the sixth call ends the update
        // with a download error instead of trying again.
        if (retryCount > MAX_RETRY_COUNT) {
            postError(AppUtils.getString(R.string.ble_upgrade_error_download));
            return;
        }

        String url = downloadUrl;
        String fileName = "";
        try {
            // A malformed URL is swallowed, and the local name is then built from the initial
            // value of fileName.
            fileName = ApiHolder.resFileName(new URL(url).getFile());
        } catch (MalformedURLException ignored) {
        }

        String uniqueFileName = ApiHolder.getDownloadFilePath(fileName);
        File saveFile = new File(uniqueFileName);

        // A file left by an earlier run is reused without downloading. It still goes through the
        // MD5 check in parseImageFile, which deletes it on mismatch so the next try downloads
        // fresh.
        if (saveFile.exists()) {
            LOGI("# \"%s\" already download", saveFile.getPath());
            parseImageFile(saveFile);
        } else {
            LOGI("# Start to download \"%s\" ...", saveFile.getName());
            GetRequest<File> request = new GetRequest<File>(url).tag(this);
            request.execute(new FileDownloadCallback(ApiHolder.getDownloadDir(), saveFile.getName()) {
                @Override
                public void onSuccess(HttpResult<File> result) {
                    File file = result.data;
                    LOGI("# Download onSuccess \"%s\"", file.getPath());
                    parseImageFile(file);
                }

                @Override
                public void onError(HttpResult<File> result) {
                    LOGE("# Download onError! (%d / %d)", retryCount, MAX_RETRY_COUNT);
                    // Each failed download waits DOWNLOAD_INTERVAL (5 s) and re-enters
                    // downloadFirmware, where the retry limit is checked.
                    retryCount++;
                    BaseTaskObject.postTask(DOWNLOAD_INTERVAL, downloadTask);
                }

                @Override
                public void onProgress(Progress progress) {
                    LOGI("# DownloadProgress status %d", progress.status);
                    switch (progress.status) {
                        case Progress.LOADING:
                            float fraction = progress.fraction;
                            LOGI("# DownloadProgress %f", fraction);
                            break;
                        case Progress.ERROR:
                            LOGE("# DownloadProgress onError! (%d / %d)", retryCount, MAX_RETRY_COUNT);
                            // A progress callback reporting ERROR takes the same retry path as
                            // onError, adding to retryCount and scheduling downloadTask.
                            retryCount++;
                            BaseTaskObject.postTask(DOWNLOAD_INTERVAL, downloadTask);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Checks the MD5, parses the file into a FirmwareLoader and prepares it, then advances to step
     * 2. Any exception deletes the file and either retries the download or ends with an image-file
     * error.
     */
    public void parseImageFile(File file) {
        boolean success = false;
        try {
            LOGI("# FILE       : %s", file.getPath());
            LOGI("# Except MD5 : %s", expectedMd5);
            String realMd5 = ApiHolder.getFileMd5(file.getPath());
            LOGI("# Real MD5   : %s", realMd5);
            LOGI("# Total %dbytes", file.length());
            // An empty MD5 on either side counts as a mismatch. The comparison trims whitespace
            // and ignores case, so "ABC " matches "abc".
            if (TextUtils.isEmpty(realMd5) || TextUtils.isEmpty(expectedMd5)
                    || !realMd5.trim().equalsIgnoreCase(expectedMd5.trim())) {
                throw new IllegalArgumentException("# Download file MD5 mismatch!");
            }
            firmwareImage = new FirmwareLoader();
            boolean parseSuccess = firmwareImage.loadFile(file);
            trace("# Parse image file %s", parseSuccess ? "success" : "failed!");
            if (!parseSuccess) {
                throw new IllegalArgumentException("# Download file parse failed!");
            }
            firmwareImage.prepare();
            success = true;
        } catch (Exception e) {
            if (file.exists()) {
                boolean delete = file.delete();
                trace("# Clean \"%s\" %s", file.getPath(), delete ? "success" : "failed!");
            }
            // Parse failures take from the same retry budget as download failures, and the limit
            // is checked here because downloadFirmware is only reached again through the posted
            // task.
            retryCount++;
            if (retryCount > MAX_RETRY_COUNT) {
                postError(AppUtils.getString(R.string.ble_upgrade_error_image_file));
            } else {
                BaseTaskObject.postTask(DOWNLOAD_INTERVAL, downloadTask);
            }
        }
        // Kept outside the try so that an exception raised while advancing is not mistaken for a
        // bad image and does not delete the file.
        if (success) {
            postSuccess();
        }
    }

    /**
     * Requires firmwareImage to be loaded, because the checksum type comes from its header;
     * onError calls this only from steps 5 to 7, after loading.
     */
    public void sendExitBootloader() {
        // Zeroed so that the reconnect tries after the bootloader exits, counted in step 8, start
        // from zero.
        reconnectAttempts = 0;

        FirmwareLoader builder = firmwareImage;
        Header header = builder.header;
        byte checksumType = header.checksumType;

        byte[] exitApp = new byte[7];
        exitApp[0] = 1;
        // The command has no payload, so the length bytes are 0 and the checksum covers only the
        // first 4 bytes.
        exitApp[1] = 59;
        exitApp[2] = 0;
        exitApp[3] = 0;
        int checksum = Checksum.checksum(checksumType & 0xff, 4, exitApp);
        exitApp[4] = (byte) checksum;
        exitApp[5] = (byte) (checksum >> 8);
        exitApp[6] = 23;
        commandBuilder.trace("OTAExitBootloaderCmd: %s", AppUtils.bytesToHex(exitApp));
        ((CypressOtaHandler) commandBuilder.smartLock).sendOtaCommand(exitApp);
    }

    /**
     * Sends one chunk of the current block per call, using blockIndex and blockOffset in
     * FirmwareLoader as the cursor. For a 700-byte block the first two calls send 300-byte Send
     * Data packets and move the offset to 300 and then 600, each posting sendBlockTask after 30
     * ms. The third call sends the last 100 bytes with the address and block CRC, then moves to
     * the next block at offset 0.
     */
    public void sendNextBlock() {

        final SmartLockTask builder = commandBuilder;
        final FirmwareLoader imageBuilder = firmwareImage;
        final DataLine block;
        final Header blockHeader;
        final byte checksumType;
        // When every block has been sent, the cursor is rewound to block 0 so the image can be
        // sent again, and the step is reported as done.
        if (imageBuilder.blockIndex >= imageBuilder.blocks.size()) {
            LOGI("# Sending block notification completed");

            LOGI("# Sending block taken %d seconds", (SystemClock.elapsedRealtime() - blockStartTime) / 1000);
            blockStartTime = 0;
            firmwareImage.blockIndex = 0;

            postSuccess();
            return;
        } else {
            block = (DataLine) imageBuilder.blocks.get(imageBuilder.blockIndex);
            blockHeader = imageBuilder.header;
            checksumType = blockHeader.checksumType;
        }

        byte[] data = block.data;
        int offset = imageBuilder.blockOffset;
        int chunkSize = data.length - offset;
        boolean lastChunk = true;
        boolean indicate = true;
        // Only a chunk cut to MAX_DATA_BLOCK_SIZE leaves data behind, so the remainder always goes
        // out as the final Program Data packet of the block.
        if (chunkSize > MAX_DATA_BLOCK_SIZE) {
            chunkSize = MAX_DATA_BLOCK_SIZE;
            indicate = false;
            lastChunk = false;
        }

        byte[] chunk = new byte[chunkSize];
        System.arraycopy(data, offset, chunk, 0, chunkSize);

        if (lastChunk) {

            // CRC32 of the whole block, computed with a 4-bit lookup table
            byte[] checksumValue = block.data;
            // The CRC starts at all ones, takes two 4-bit table lookups per byte and is inverted
            // at the end. It runs over the whole block, not just the final chunk.
            long crc = 0xFFFFFFFFL;
            for (byte value : checksumValue) {
                crc = (value & 0xFFL) ^ crc;
                for (int bit = 0; bit < 2; bit++) {
                    crc = Checksum.Table.values[(int) (crc & 0xFL)] ^ (crc >> 4);
                }
            }
            int crc32 = (int) (~crc & 0xFFFFFFFFL);
            byte[] checksum = new byte[4];
            for (int i = 0; i < checksum.length; i++) {
                // Stored least-significant byte first: index 0 gets bits 0 to 7 and index 3 gets
                // bits 24 to 31.
                checksum[i] = (byte) (crc32 >> (i * 8));
            }

            // Program data: address, block CRC32 and the final chunk
            int dataLength = chunkSize + 8;
            byte[] lastBlock = new byte[dataLength + 7];
            lastBlock[0] = 1;
            lastBlock[1] = 73;
            lastBlock[2] = (byte) dataLength;
            lastBlock[3] = (byte) (dataLength >> 8);
            for (int i = 0; i < 4; i++) {
                lastBlock[4 + i] = block.address[i];
            }
            for (int i = 0; i < 4; i++) {
                lastBlock[8 + i] = checksum[i];
            }
            for (int i = 0; i < chunkSize; i++) {
                lastBlock[12 + i] = chunk[i];
            }
            // The checksum count is the packet length minus its 3 trailing bytes, the two checksum
            // bytes and the closing byte.
            int packetChecksum = Checksum.checksum(checksumType & 0xff, lastBlock.length - 3, lastBlock);
            lastBlock[12 + chunkSize] = (byte) packetChecksum;
            lastBlock[13 + chunkSize] = (byte) (packetChecksum >> 8);
            lastBlock[14 + chunkSize] = 23;
            ((CypressOtaHandler) builder.smartLock).sendOtaCommand(lastBlock);

            // The cursor moves to the next block only after this send. After a final chunk nothing
            // is posted here, so the next call must come from outside this method.
            imageBuilder.blockOffset = 0;
            imageBuilder.blockIndex++;
            imageBuilder.trace("# Program block [ %d / %d ]",
                    imageBuilder.blockIndex + 1,
                    imageBuilder.blocks.size());
        } else {

            // Send data: an intermediate chunk of the current block
            byte[] nextDataBlock = new byte[chunkSize + 7];
            nextDataBlock[0] = 1;
            nextDataBlock[1] = 71;
            // The length field is the chunk size alone, since intermediate packets carry no
            // address or CRC; 300 bytes gives 0x2C, 0x01.
            nextDataBlock[2] = (byte) chunkSize;
            nextDataBlock[3] = (byte) (chunkSize >> 8);
            for (int i = 0; i < chunkSize; i++) {
                nextDataBlock[4 + i] = chunk[i];
            }
            int packetChecksum = Checksum.checksum(checksumType & 0xff, nextDataBlock.length - 3, nextDataBlock);
            nextDataBlock[4 + chunkSize] = (byte) packetChecksum;
            nextDataBlock[5 + chunkSize] = (byte) (packetChecksum >> 8);
            nextDataBlock[6 + chunkSize] = 23;
            ((CypressOtaHandler) builder.smartLock).sendOtaCommand(nextDataBlock);

            imageBuilder.blockOffset += chunkSize;
        }

        // Only intermediate chunks pace themselves, with the COMMAND_DELAY gap before the next
        // chunk of the same block.
        if (!indicate) {
            BaseTaskObject.postTask(COMMAND_DELAY, sendBlockTask);
        }
    }

    /**
     * Returns true when the current step takes over the disconnect, and false when the caller
     * should report it as an error. Steps 2 and 8 expect the lock to drop the link and retry every
     * 5 s, giving up once reconnectAttempts exceeds 10. That means 11 scheduled tries before the
     * next failure ends the update.
     */
    public boolean handleReconnect() {
        switch (step) {
            case STEP_2:
                if (reconnectAttempts > MAX_RECONNECT_COUNT) {
                    LOGE("# Step%d. After reset OTA mode, reconnect lock failed!", step);
                    reconnectAttempts = 0;
                    postError(AppUtils.getString(R.string.ble_upgrade_error_reset_oad_mode_failed));
                } else {
                    LOGI("# Step%d. After reset OTA mode, we will try reconnect immediately ...", step);
                    BaseTaskObject.postTask(RECONNECT_INTERVAL, reconnectAfterResetTask);
                }
                return true;
            case STEP_5:
            case STEP_6:
            case STEP_7:
                // A held reason means the disconnect came from the exit-bootloader command sent by
                // onError, so the original error is reported here instead of a generic disconnect.
                if (!TextUtils.isEmpty(pendingError)) {
                    fail(pendingError);
                    return true;
                } else {
                    return false;
                }
            case STEP_8:
                if (reconnectAttempts > MAX_RECONNECT_COUNT) {
                    LOGE("# Step%d. After reboot, reconnect lock failed!", step);
                    reconnectAttempts = 0;
                    postError(AppUtils.getString(R.string.ble_upgrade_error_reconnect_failed));
                } else {
                    LOGI("# Step%d. After reboot, we will try reconnect immediately ...", step);
                    BaseTaskObject.postTask(RECONNECT_INTERVAL, reconnectAfterRebootTask);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Ends the update: stops the processor, cancels every posted task and tears down both
     * connections. It marks the lock with status 1 and then closes the dialog and passes the
     * reason to its listener on a posted task.
     */
    public void fail(final String reason) {
        shutdown();
        BaseTaskObject.removePostTasks();

        // The driver's callback fields are cleared before disconnecting, so that a disconnect
        // event raised by the driver cannot reach this task through them.
        bleDriver.callback = null;
        bleDriver.stateListener = null;
        bleDriver.disconnect();

        lockManager.listener = null;
        lockManager.disconnect();

        lock.setStatus(1);

        BaseTaskObject.postTask(new Runnable() {
            @Override
            public final void run() {
                if (callback != null) {
                    ((UpdateProgressDialog) callback).dismiss();
                    // The listener is read from the dialog after dismiss and may be null, in which
                    // case the reason is dropped.
                    UpdateDialog.Listener<KdsLock> listener = ((UpdateProgressDialog) callback).listener;
                    if (listener != null) {
                        listener.onNotify(lock, reason);
                    }
                }
            }
        });
        BaseTaskObject.setKeepConnection(false);
    }

    public void notifyProgress() {
        if (callback != null) {
            ((UpdateProgressDialog) callback).setProgress(stepProgress);
        }
    }

    public void updateProgress(int p) {
        stepProgress = p;
        notifyProgress();
    }

    // ========================================================================================================

    @Override
    public void onDisconnected(LockInfo device) {
        LOGI("# Step%d. lock disconnected! [TS %dms]", step, elapsedMillis());
        // A disconnect that the current step does not expect ends the update.
        boolean notHandled = !handleReconnect();
        if (notHandled) {
            postError(AppUtils.getString(R.string.ble_upgrade_error_disconnected));
        }
    }

    @Override
    public void onConnectFailed(LockInfo device, AlfredError error) {
        LOGI("# Step%d. lock connect failed!(%s) [TS %dms]", step, error.toDescription(), elapsedMillis());
        boolean notHandled = !handleReconnect();
        if (notHandled) {
            postError(AppUtils.getString(R.string.ble_upgrade_error_reconnect_failed));
        }
    }

    @Override
    public void onPairingCheck(LockInfo device) {
        LOGI("# Step%d. lock connected [TS %dms]", step, elapsedMillis());
        // Any successful connection restarts the retry count for the next expected disconnect.
        reconnectAttempts = 0;

        switch (step) {
            case STEP_2:
                LOGI("# Step%d. OTA Update will start after authentication", step);

                // Installed before the authentication packet is written, so the lock's reply finds
                // the handler in place. Success advances from step 2 to step 3.
                bleDriver.resultCallback = new Converter() {
                    @Override
                    public void onFail(Object paramObject) {
                        postError(AppUtils.getString(R.string.ble_upgrade_error_authentication_failed));
                    }

                    @Override
                    public void onSucc(Object paramObject) {
                        LOGI("# Step%d. OTA Update will start immediately ... [TS %dms]", step, elapsedMillis());
                        postSuccess();
                    }
                };

                // Authenticate with the lock before entering OTA mode
                SessionKeyAuthenticator authenticator = bleDriver.cryptoHelper;
                // The key is rebuilt from the device's two password parts before each attempt, so
                // state from an earlier session is cleared first.
                authenticator.clear();
                authenticator.setKeyPrefix(bleDriver.device.password1);
                authenticator.setKeySuffix(bleDriver.device.password2);
                byte[] payload = new byte[16];
                Arrays.fill(payload, (byte) 0);
                byte[] authPayload = bleDriver.device.systemId;
                // The system id must be at most 16 bytes, or the copy throws; shorter ids leave
                // the rest of the payload zero.
                System.arraycopy(authPayload, 0, payload, 0, authPayload.length);
                byte[] packet = ByteUtils.buildPacket((byte) 1, payload);
                // The second byte is overwritten after buildPacket returns.
                packet[1] = 1;
                bleDriver.writeValue("0000ffe9-0000-1000-8000-00805f9b34fb", packet);
                break;
            case STEP_8:
                LOGI("# Step%d. Check new firmware baseinfo will start immediately ...", step);
                postSuccess();
                break;
        }
    }

    @Override
    public void onStatusChanged(LockInfo newStatus) {
        LOGI("# Step%d. lock connected in update mode [TS %dms]", step, elapsedMillis());
        reconnectAttempts = 0;

        switch (step) {
            case STEP_2:
                LOGI("# Step%d. OTA Update will start immediately ...", step);
                postSuccess();
                break;
            default:
                // A connection in update mode outside step 2 is dropped after one second instead
                // of being used.
                BaseTaskObject.postTask(1000L, disconnectDeviceTask);
                break;
        }
    }

    // ==============================================================================================================================

    @Override
    public void start() {
        // Only a lock whose detail flag is 2 can start; a null lock fails before anything is
        // scheduled or registered.
        if (lock == null || lock.getDetailFlag() != 2) {
            postError(AppUtils.getString(R.string.ble_upgrade_error_device));
            return;
        }

        LOGI("# Update start!");
        stepProgress = 0;
        start2();

        // Keep-connection is set here and released on success in step 10 and in fail.
        BaseTaskObject.setKeepConnection(true);
        // The five-minute limit covers the whole sequence, including download retries.
        BaseTaskObject.postTask(MAX_UPDATE_MS, timeoutTask);

        lockManager.listener = this;
    }

    // ==============================================================================================================================

    public final Runnable timeoutTask = new Runnable() {
        @Override
        public final void run() {
            postError(AppUtils.getString(R.string.ble_upgrade_error_timeout));
        }
    };
    public final Runnable downloadTask = new Runnable() {
        @Override
        public final void run() {
            downloadFirmware();
        }
    };
    public final Runnable reconnectAfterResetTask = new Runnable() {
        @Override
        public final void run() {
            // Counted before connecting, so a failed connect seen in handleReconnect already
            // includes this try.
            reconnectAttempts++;

            LockInfo bleLockInfo = lock.getBleLock();
            CypressOtaHandler driver = bleDriver;
            // A true result only means the connection was started; the driver's device and
            // listeners are set afterwards so its later connection events reach this task.
            boolean connect = driver.connect(ApiHolder.bluetoothAdapter.getRemoteDevice(bleLockInfo.mac), null);
            if (connect) {
                driver.device = bleLockInfo;
                driver.stateListener = OtaUpdateTask.this;
                driver.callback = OtaUpdateTask.this;
            } else {
                // A connection that cannot even be started goes through the same retry path as a
                // reported connection failure.
                onConnectFailed(bleLockInfo, AlfredError.CONNECTION_CREATE_FAILED);
            }
        }
    };
    public final Runnable connectLockTask = new Runnable() {
        @Override
        public final void run() {
            bleDriver.disconnect();
        }
    };
    public final Runnable reconnectAfterRebootTask = new Runnable() {
        @Override
        public final void run() {
            reconnectAttempts++;

            LockInfo bleLockInfo = lock.getBleLock();
            // After the reboot the lock is reached through the lock controller, not the OTA
            // driver, and this task is its listener.
            lockManager.connect(bleLockInfo, OtaUpdateTask.this);
        }
    };
    public final Runnable disconnectDeviceTask = new Runnable() {
        @Override
        public final void run() {
            lockManager.disconnect();
        }
    };
    public final Runnable sendBlockTask = new Runnable() {
        @Override
        public final void run() {
            sendNextBlock();
        }
    };

    /**
     * Adds 1 every 2 s and stops once progress reaches 10 without notifying that value. If step 2
     * runs first it cancels this task, and a later value comes from updateProgress.
     */
    public final Runnable tick10Task = new Runnable() {
        @Override
        public final void run() {
            stepProgress++;
            if (stepProgress < 10) {
                notifyProgress();
                BaseTaskObject.postTask(2000L, tick10Task);
            }
        }
    };
    /**
     * Posted by step 2 after 2 s and cancelled by step 3; it moves progress up to 19 at most.
     */
    public final Runnable tick20Task = new Runnable() {
        @Override
        public final void run() {
            stepProgress++;
            if (stepProgress < 20) {
                notifyProgress();
                BaseTaskObject.postTask(2000L, tick20Task);
            }
        }
    };
    /**
     * Caps progress at 85 while the blocks transfer; step 7 removes it before setting 86.
     */
    public final Runnable tick86Task = new Runnable() {
        @Override
        public final void run() {
            stepProgress++;
            if (stepProgress < 86) {
                notifyProgress();
                BaseTaskObject.postTask(2000L, tick86Task);
            }
        }
    };
    /**
     * Fills the wait for the reboot in step 8, from 90 up to 98, and step 9 cancels it.
     */
    public final Runnable tick99Task = new Runnable() {
        @Override
        public final void run() {
            stepProgress++;
            if (stepProgress < 99) {
                notifyProgress();
                BaseTaskObject.postTask(2000L, tick99Task);
            }
        }
    };

    // ========================================================================================================

    @Override
    public void LOGI(String msg) {
        // Each log line carries the lock's device id, type and model, so lock must be non-null
        // whenever a log method runs.
        Logger.addLogCopy(TAG, msg, lock.getDeviceID(), lock.getType().toString(), lock.getModel());
    }

    @Override
    public void LOGE(String msg) {
        Logger.addLog(TAG, msg, lock.getDeviceID(), lock.getType().toString(), lock.getModel());
    }

    @Override
    public void LOGW(String msg) {
        Logger.addLogAlt(TAG, msg, lock.getDeviceID(), lock.getType().toString(), lock.getModel());
    }

    @Override
    public void LOGI(String format, Object... arg) {
        Logger.addLogCopy(TAG, AppUtils.format(format, arg), lock.getDeviceID(), lock.getType().toString(), lock.getModel());
    }

    @Override
    public void LOGE(String format, Object... arg) {
        Logger.addLog(TAG, AppUtils.format(format, arg), lock.getDeviceID(), lock.getType().toString(), lock.getModel());
    }

    @Override
    public void LOGW(String format, Object... arg) {
        Logger.addLogAlt(TAG, AppUtils.format(format, arg), lock.getDeviceID(), lock.getType().toString(), lock.getModel());
    }

    // ========================================================================================================

    private static final int STEP_1 = 1;
    private static final int STEP_2 = 2;
    private static final int STEP_3 = 3;
    private static final int STEP_4 = 4;
    private static final int STEP_5 = 5;
    private static final int STEP_6 = 6;
    private static final int STEP_7 = 7;
    private static final int STEP_8 = 8;
    private static final int STEP_9 = 9;
    private static final int STEP_10 = 10;

    /**
     * Requested in step 3 and large enough for the 315-byte final data packet.
     */
    private static final int MAX_MTU = 512;
    /**
     * Upper bound on data bytes per packet; larger blocks are split across several calls to
     * sendNextBlock.
     */
    private static final int MAX_DATA_BLOCK_SIZE = 300;

    /**
     * Shared limit on download and parse failures together.
     */
    private static final int MAX_RETRY_COUNT = 5;
    /**
     * Reconnect tries allowed in steps 2 and 8 before the update fails.
     */
    private static final int MAX_RECONNECT_COUNT = 10;
    private static final long RECONNECT_INTERVAL = 5000L;
    private static final long MAX_UPDATE_MS = 300000L;
    private static final long DOWNLOAD_INTERVAL = 5000L;

    /**
     * The gap in milliseconds between intermediate chunks of one block.
     */
    private static final long COMMAND_DELAY = 30L;

}
