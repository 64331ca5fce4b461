package com.elrifen.jni.firmware;

import android.util.Pair;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.jni.ota.AppInfo;
import com.elrifen.jni.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Firmware file loader.
 */
public final class FirmwareLoader extends BaseTaskObject {

    /**
     * Clears header, appInfo and blocks first so a failed load never mixes with data from an
     * earlier file. Any exception, including the IllegalArgumentException thrown by Header or
     * DataLine for a bad length, yields false. The fields may then hold partial results.
     */
    public final boolean loadFile(File file) {

        // a. Clean up.
        this.header = null;
        this.appInfo = null;
        this.blocks = new ArrayList<>();

        // b. Create stream.
        BufferedReader reader = null;

        try {
            // Raw files.
            reader = new BufferedReader(new FileReader(file));
            String lineText;
            int lineNo = 0;

            // Read each line.
            while (null != (lineText = reader.readLine())) {

                // 1. First line is header.
                if (0 == lineNo) {
                    // The first line is always parsed as the header, even if it starts with ':' or
                    // '@'. Later lines matching neither prefix are skipped.
                    this.header = new Header(lineText);
                }
                // App-info line.
                else if (lineText.startsWith("@APPINFO:0x")) {
                    this.appInfo = new AppInfo(lineText);
                }
                // Lines starting with ':' are data lines.
                else if (lineText.startsWith(":")) {
                    this.blocks.add(new DataLine(lineText));
                }

                // Point to next line.
                lineNo++;
            }
            // The load succeeds only with a header, an app-info line and at least one data line.
            // If several app-info lines appear, the last one wins.
            return null != this.header && null != this.appInfo && this.blocks.size() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {/* Do nothing. */}
            }
        }
    }

    /**
     * Call only after loadFile returned true, since header and appInfo are dereferenced without
     * null checks.
     */
    public final void printHeader() {
        // Header info.
        trace("# File Version       : %d", header.version);
        trace("# Silicon ID         : %s", AppUtils.bytesToHex(header.siliconId));
        trace("# Silicon Revision   : %d", header.revision);
        trace("# CheckSum Type      : %d", header.checksumType);
        trace("# App ID             : %d", header.appId);
        trace("# Product ID         : %s", AppUtils.bytesToHex(header.productId));

        // App info.
        trace("# App Start Address  : %s", AppUtils.bytesToHex((byte[]) appInfo.startAddress));
        trace("# App Length         : %d (%s)", AppUtils.bytesToInt((byte[]) appInfo.appLength),
                AppUtils.bytesToHex((byte[]) appInfo.appLength));

        // Block data.
        trace("# Block size         : %d", blocks.size());
    }

    /**
     * Logs the loaded file and takes the application metadata (start address, length) from
     * APPINFO; call after loadFile returned true.
     */
    public final void prepare() {
        printHeader();
        appMetadata = new Pair<>(appInfo.startAddress, appInfo.appLength);
    }

    /**
     * 固件头.
     */
    public Header header = null;

    /**
     * APPINFO.
     */
    public AppInfo appInfo = null;

    /**
     * 数据行.
     */
    public ArrayList blocks = new ArrayList<>();

    /**
     * Start address and length of the application, 4 little-endian bytes each.
     */
    public Pair<byte[], byte[]> appMetadata;

    /**
     * 位置索引.
     */
    public int blockIndex = 0;

    /**
     * Bytes of the current block already sent.
     */
    public int blockOffset = 0;

    /**
     * 数据行计数器.
     */
    public int lineCount = 0;

}
