/*
 * Computes CRC-32 through a 256-entry lookup table built once per class load. It stores the
 * finished value, so getValue needs no final step.
 */
package com.elrifen.jni.checksum;

/**
 * Class to perform CRC-32 checksum.
 */
public final class Crc32Checksum implements Checksum {
  private static final int[] CRC_TABLE = new int[256];
  static {
    // Each entry runs eight shift-and-xor steps on its byte value.
    for (int n = 0; n < 256; n++) {
      int c = n;
      for (int k = 8; --k >= 0; )
        c = ((c & 1) != 0) ? (c >>> 1) ^ 0xEDB88320 : (c >>> 1);
      CRC_TABLE[n] = c;
    }
  }

  private int crc = 0;

  @Override
  public final void setValue(long value) {
    crc = (int) (value & 0xffffffffL);
  }

  @Override
  public final long getValue() {
    return crc & 0xffffffffL;
  }

  @Override
  public final void reset() {
    crc = 0;
  }

  @Override
  public final void update(final byte[] bytes, int offset, int length) {
    // Inverting on entry and on exit lets later update calls continue the stored crc.
    int c = ~crc;
    // Decrementing first makes the loop run exactly length times; zero leaves crc unchanged.
    length -= 1;
    while (length >= 0) {
      c = CRC_TABLE[(c ^ bytes[offset++]) & 0xFF] ^ (c >>> 8);
      length -= 1;
    }
    crc = ~c;
  }
}
