/*
 * Common contract for running checksums: reset, feed bytes, read or restore.
 */
package com.elrifen.jni.checksum;

public interface Checksum {
  void setValue(long value);
  long getValue();
  void reset();
  void update(final byte[] b, final int i, final int length);
}
