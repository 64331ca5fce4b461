package com.elrifen.jni.ota;

/**
 * The "@APPINFO:0x&lt;start&gt;,0x&lt;length&gt;" line of a .cyacd2 file; both values are kept as 4
 * little-endian bytes, the order the bootloader's metadata command takes them in.
 */
public final class AppInfo {
    public final byte[] startAddress;
    public final byte[] appLength;

    public AppInfo(String line) {
        String[] values = line.substring("@APPINFO:".length()).split(",");
        startAddress = toBytes(values[0]);
        appLength = toBytes(values[1]);
    }

    private static byte[] toBytes(String hex) {
        long value = Long.parseLong(hex.trim().substring(2), 16);
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }
}
