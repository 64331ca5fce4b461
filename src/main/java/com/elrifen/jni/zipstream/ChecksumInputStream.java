/*
 * Wraps a ZipEntryInputStream so that each byte read through it also updates the CRC held on the
 * entry's EntryData, and checks that CRC when the stream is closed. available and skip go straight
 * to the wrapped stream, so skipped bytes never reach the checksum. A ZipException from closing or
 * from the check is turned into an IOException that carries only its message.
 */
package com.elrifen.jni.zipstream;

import com.elrifen.jni.zipentry.EntryData;

import java.io.IOException;
import java.io.InputStream;

import net.lingala.zip4j.exception.ZipException;

public final class ChecksumInputStream extends InputStream {
    public final ZipEntryInputStream entryStream;

    public ChecksumInputStream(ZipEntryInputStream entryStream) {
        this.entryStream = entryStream;
    }

    @Override
    public final int available() {
        return this.entryStream.available();
    }

    @Override
    public final void close() throws IOException {
        ZipEntryInputStream entryStream = this.entryStream;
        try {
            // The underlying file is closed before the check, so a failing CRC check still leaves
            // it closed.
            entryStream.close();
            EntryData header = entryStream.getFileHeader();
            if (header != null) {
                header.checkCrc();
            }
        } catch (ZipException e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public final int read() throws IOException {
        ZipEntryInputStream entryStream = this.entryStream;
        int value = entryStream.read();
        // -1 marks end of stream and is kept out of the checksum.
        if (value != -1) {
            entryStream.getFileHeader().crc.update(value);
        }
        return value;
    }

    @Override
    public final long skip(long count) throws IOException {
        return this.entryStream.skip(count);
    }

    @Override
    public final int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        ZipEntryInputStream entryStream = this.entryStream;
        int read = entryStream.read(buffer, offset, length);
        // Only positive counts update the CRC; the -1 at end of data and zero-length reads leave
        // it unchanged.
        if (read > 0) {
            EntryData header = entryStream.getFileHeader();
            if (header != null) {
                if (buffer != null) {
                    header.crc.update(buffer, offset, read);
                }
            }
        }
        return read;
    }
}
