/*
 * Reads a firmware image file fully into memory and holds the block bookkeeping for the transfer.
 * OadGattManager sets blockSize and blockCount when the lock reports its block size, and updates
 * currentBlock from the lock's block requests. dumpHeader traces fixed byte ranges of the image
 * header.
 */
package com.elrifen.jni.oad;

import android.os.Build;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.jni.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;

public final class OadImage extends BaseTaskObject {
    /**
     * The whole file. It is empty when the file does not exist or readAllBytes throws. On the
     * older path a failed read leaves a file-length array whose unread tail stays zero.
     */
    public final byte[] bytes;
    /**
     * Highest block number the lock has requested; a request at or below it is skipped as already
     * sent.
     */
    public int currentBlock;
    /**
     * Size reported by the lock, including 4 bytes that carry no image data.
     */
    public int blockSize;
    /**
     * Number of blocks: bytes.length divided by blockSize minus 4, rounded up.
     */
    public int blockCount;

    public OadImage(File file) {
        byte[] rawBytes = new byte[0];
        if (file.exists()) {
            FileInputStream in = null;
            try {
                if (Build.VERSION.SDK_INT >= 26) {
                    rawBytes = Files.readAllBytes(file.toPath());
                } else {
                    // Older platforms lack Files.readAllBytes; a single read may return fewer
                    // bytes than the file length, so read until the buffer is full.
                    rawBytes = new byte[(int) file.length()];
                    in = new FileInputStream(file);
                    // off counts the bytes read so far. The loop also stops when read returns 0 or
                    // -1, leaving the rest of the buffer zero.
                    int off = 0;
                    int n;
                    while (off < rawBytes.length
                            && (n = in.read(rawBytes, off, rawBytes.length - off)) > 0) {
                        off += n;
                    }
                }
            } catch (Exception ignored) {
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }
        this.bytes = rawBytes;
    }

    /**
     * Traces the first 76 bytes as hex slices at fixed offsets; for example, offset 64 with length
     * 12 ends at byte 75, so every slice lies inside the image only if it holds at least 76 bytes.
     */
    public final void dumpHeader() {
        trace("# Identification                : %s", AppUtils.hexSlice(0, 8, bytes));
        trace("# CRC                           : %s", AppUtils.hexSlice(8, 4, bytes));
        trace("# BIM Version                   : %s", AppUtils.hexSlice(12, 1, bytes));
        trace("# Image Header Version          : %s", AppUtils.hexSlice(13, 1, bytes));
        trace("# Wireless Technology           : %s", AppUtils.hexSlice(14, 2, bytes));
        trace("# Image Information             : %s", AppUtils.hexSlice(16, 4, bytes));
        trace("# Image Validation              : %s", AppUtils.hexSlice(20, 4, bytes));
        trace("# Image Length                  : %s", AppUtils.hexSlice(24, 4, bytes));
        trace("# Program Entry Address         : %s", AppUtils.hexSlice(28, 4, bytes));
        trace("# Image Software Version        : %s", AppUtils.hexSlice(32, 4, bytes));
        trace("# Image End Address             : %s", AppUtils.hexSlice(36, 2, bytes));
        trace("# Image Header Length           : %s", AppUtils.hexSlice(38, 2, bytes));
        trace("# Boundary Information          : %s", AppUtils.hexSlice(40, 24, bytes));
        trace("# Contiguous Image Information  : %s", AppUtils.hexSlice(64, 12, bytes));
    }
}
