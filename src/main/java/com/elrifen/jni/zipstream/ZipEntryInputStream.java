/*
 * Reads one zip entry's stored bytes from a RandomAccessFile, bounded by the length given at
 * construction, and decrypts each chunk in place when the entry has a decrypter. In a split
 * archive, a short read closes the current file and continues in the next part. For AES entries,
 * reads before the end are trimmed to whole 16-byte blocks and single-byte reads come from a
 * 16-byte buffer. Once the data is used up, the 10 stored authentication bytes are read into the
 * AesDecrypter. bytesRead counts bytes consumed toward length, skipped bytes included.
 */
package com.elrifen.jni.zipstream;

import com.elrifen.jni.zipcrypto.AesDecrypter;
import com.elrifen.jni.zipcrypto.Decrypter;
import com.elrifen.jni.zipentry.EntryData;
import com.elrifen.jni.zipheaders.EntryHeader;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import net.lingala.zip4j.exception.ZipException;

public class ZipEntryInputStream extends InputStream {
    public final EntryData entryData;

    public final Decrypter decrypter;

    /**
     * Not final because a split archive swaps in the next part file while reading.
     */
    public RandomAccessFile file ;

    public long bytesRead;

    public final long length;

    public final byte[] singleByte = new byte[1];

    public final byte[] block = new byte[16];

    /**
     * Next unread position in block; both 0 and 16 mean the buffer is empty and must be refilled.
     */
    public int blockPos = 0;

    public boolean aesEncrypted = false;

    /**
     * Result of the latest file read, including any split continuation, and what the array read
     * returns.
     */
    public int lastRead = -1;

    public ZipEntryInputStream(RandomAccessFile zip4jRaf, long size, EntryData localFileHeader) {
        this.file = zip4jRaf;
        this.entryData = localFileHeader;
        this.decrypter = localFileHeader.decrypter;
        this.bytesRead = 0;
        this.length = size;

        EntryHeader header = localFileHeader.header;
        // encryption method 99 marks AES
        if (header.encrypted && header.encryptionMethod == 99) {
            aesEncrypted = true;
        }
    }

    @Override
    public int available() {
        // Clamped because length is a long and the remaining count may be larger than an int can
        // hold.
        long available = length - bytesRead;

        if (available > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int) available;
    }

    // Reads the 10 AES authentication bytes that follow the entry data
    public final void readAuthBytes() throws IOException {
        if (aesEncrypted) {
            if (decrypter == null || !(decrypter instanceof AesDecrypter)) {
                return;
            }

            // Authentication bytes that are already stored are not read a second time, so calling
            // this again at the end of data reads nothing.
            if (((AesDecrypter) decrypter).storedMac != null) {
                return;
            }

            byte[] authBytes = new byte[10];
            int bytesRead = file.read(authBytes);
            if (bytesRead != 10) {
                if (entryData.zipModel.splitArchive) {
                    file.close();
                    file = entryData.openNextSplitFile() ;
                    if (bytesRead < 0) {
                        bytesRead = 0;
                    }
                    // Continues filling authBytes from where the short read stopped; a -1 from the
                    // first file counts as zero bytes read.
                    file.read(authBytes, bytesRead, 10 - bytesRead);
                } else {
                    throw new IOException("Error occured while reading stored AES authentication bytes");
                }
            }
            ((AesDecrypter) entryData.decrypter).storedMac = authBytes;
        }
    }

    @Override
    public void close() throws IOException {
        file.close();
    }

    public EntryData getFileHeader() {
        return entryData;
    }

    @Override
    public int read() throws IOException {
        // For AES entries, the stream ends only once the block buffer is drained, because buffered
        // bytes can remain after bytesRead reaches length.
        if (bytesRead >= length && (!aesEncrypted || blockPos == 0 || blockPos == 16)) {
            return -1;
        } else {
            if (aesEncrypted) {
                if (blockPos == 0 || blockPos == 16) {
                    // The refill goes through read(byte[], int, int), so it is trimmed, decrypted
                    // and counted like any other read.
                    int n = read(block);
                    if (n == -1) {
                        return -1;
                    }
                    blockPos = 0;
                    // A short refill is moved to the end of the block so that position 16 still
                    // marks the buffer as empty.
                    if (n > 0 && n < 16) {
                        // Example: n = 10 moves bytes 0..9 to 6..15 and sets blockPos to 6. The
                        // ten bytes are then returned before blockPos reaches 16.
                        System.arraycopy(block, 0, block, 16 - n, n);
                        blockPos = 16 - n;
                    }
                }

                return block[blockPos++] & 0xff;
            } else {
                return (read(singleByte, 0, 1) == -1) ? -1 : singleByte[0] & 0xff;
            }
        }
    }

    @Override
    public long skip(long toSkip) throws IOException {
        if (toSkip < 0)
            throw new IllegalArgumentException();

        // Clamps to what remains of the entry. Example: length 100, bytesRead 90 and toSkip 50
        // skips 10.
        if (toSkip > length - bytesRead)
            toSkip = length - bytesRead;
        bytesRead += toSkip;
        return toSkip;
    }

    @Override
    public int read(byte[] buff) throws IOException {
        return read(buff, 0, buff.length);
    }

    @Override
    public int read(byte[] buff, int offset, int len) throws IOException {
        // Example: len 4096 with 100 bytes left becomes 100. With 0 left, the auth bytes are read
        // and -1 is returned.
        if (len > (length - bytesRead)) {
            len = (int)(length - bytesRead);
            if (len == 0) {
                readAuthBytes();
                return -1;
            }
        }

        // AES data is decrypted in whole 16-byte blocks, except for the final chunk
        if (entryData.decrypter instanceof AesDecrypter) {
            if (bytesRead + len < length) {
                // Example: len 100 with data still following becomes 96, so the decrypter always
                // gets whole blocks. The final read, which reaches length, keeps its uneven size.
                int toAdjust = len % 16;
                if (toAdjust != 0) {
                    len -= toAdjust;
                }
            }
        }

        // Locks on the file object in use at entry, even though the field may be replaced inside
        // the block when a split part opens.
        synchronized (file) {
            // A short read on a split archive continues in the next part file
            if((lastRead = file.read(buff, offset, len)) < len && entryData.zipModel.splitArchive) {
                file.close();
                file = entryData.openNextSplitFile() ;
                if (lastRead < 0) {
                    lastRead = 0;
                }
                // The rest lands after the bytes already read. Example: 30 of 100 read leaves
                // offset + 30 as the start for the remaining 70.
                int read = file.read(buff, offset + lastRead, len - lastRead);
                if (read > 0) {
                    lastRead += read;
                }
            }
        }

        // Only the bytes actually read are decrypted and added to bytesRead.
        if (lastRead > 0) {
            try {
                if (decrypter != null) {
                    decrypter.decrypt(offset, lastRead, buff);
                }
            } catch (ZipException e) {
                throw new IOException(e.getMessage());
            }
            bytesRead += lastRead;
        }

        // Reaching length reads the authentication bytes that follow the data; readAuthBytes does
        // nothing for non-AES entries.
        if (bytesRead >= length) {
            readAuthBytes();
        }

        // May be less than len. On a short read in an archive that is not split it can be -1,
        // which is returned as end of stream with bytesRead unchanged.
        return lastRead;
    }
}
