/*
 * Keeps the running Adler-32 sums s1 and s2 modulo 65521. getValue packs s2 into the high 16 bits
 * and s1 into the low 16, and setValue splits such a value back apart so a sum can resume.
 */
package com.elrifen.jni.checksum;

/**
 * Computes an Adler-32 checksum.
 */
public final class Adler32Checksum implements Checksum {
  private long s1 = 1;
  private long s2 = 0;

  @Override
  public final void setValue(long value) {
    s1 = value & 0xffff;
    s2 = (value >> 16) & 0xffff;
  }

  @Override
  public final long getValue() {
    return (s2 << 16) | s1;
  }

  @Override
  public final void reset() {
    s1 = 1;
    s2 = 0;
  }

  @Override
  public final void update(final byte[] b, final int i, final int length) {
    if (length == 1) {
      s1 += b[i] & 0xff;
      s2 += s1;
      s1 %= 65521;
      s2 %= 65521;
    }
    else {
      // Reduces only once per 5552-byte block, not per byte; for example, length 6000 gives one
      // full block and then 448 remaining bytes.
      final int numFullCycles = length / 5552;
      final int remainingBytes = length % 5552;
      int offset = i;

      for (int nCycles = numFullCycles; nCycles > 0; --nCycles) {
        for (int n = 5552; n > 0; --n) {
          s1 += b[offset++] & 0xff;
          s2 += s1;
        }
        

        s1 %= 65521;
        s2 %= 65521;
      }

      for (int n = remainingBytes; n > 0; --n) {
        s1 += b[offset++] & 0xff;
        s2 += s1;
      }

      s1 %= 65521;
      s2 %= 65521;
    }
  }
}
