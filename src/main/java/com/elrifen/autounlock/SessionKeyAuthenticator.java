/*
 * Holds a key prefix, a key suffix and a session token in one shared instance, and builds 16-byte
 * keys from them. setKeyPrefix and setKeySuffix must run before authenticate. authenticate
 * decrypts a payload with the prefix+suffix key and keeps bytes 1 to 4 of the result as the
 * session token. buildPacket then joins the prefix with the suffix or the token, depending on the
 * command byte. clear drops all three, so both methods fail until the setters run again.
 */
package com.elrifen.autounlock;

import com.elrifen.jni.common.ByteUtils;
import com.elrifen.jni.util.AppUtils;

import java.util.Arrays;

public final class SessionKeyAuthenticator {
   public static volatile SessionKeyAuthenticator instance;
   public byte[] keyPrefix;
   public byte[] keySuffix;
   public byte[] sessionToken;

   /**
    * Double-checked locking; the volatile field makes the fully built instance visible to other
    * threads.
    */
   public static SessionKeyAuthenticator getInstance() {
      if(instance == null) {
         synchronized(SessionKeyAuthenticator.class) {
            if(instance == null) {
               instance = new SessionKeyAuthenticator();
            }
         }
      }

      return instance;
   }

   public boolean authenticate(byte[] payload) {
      if(payload.length == 0) {
         return false;
      }
      if(this.keyPrefix == null) {
         return false;
      }
      if(this.keySuffix == null) {
         return false;
      }

      // 16-byte key: prefix followed by suffix, zero padded
      byte[] key = new byte[16];
      for(int i = 0; i < 16; ++i) {
         key[i] = 0;
      }

      System.arraycopy(this.keyPrefix, 0, key, 0, this.keyPrefix.length);
      // Prefix and suffix together must not exceed 16 bytes, or arraycopy throws. Example: a
      // 12-byte prefix and a 4-byte suffix fill the key, while 6 + 4 leaves bytes 10 to 15 zero.
      System.arraycopy(this.keySuffix, 0, key, this.keyPrefix.length, this.keySuffix.length);
      byte[] decrypted = ByteUtils.decrypt(payload, key);
      if(decrypted == null) {
         return false;
      }

      this.sessionToken = new byte[4];
      // decrypted must be at least 5 bytes long; byte 0 is skipped.
      System.arraycopy(decrypted, 1, this.sessionToken, 0, 4);
      AppUtils.bytesToHex(this.sessionToken);
      return true;
   }

   public byte[] buildPacket(byte cmd) {
      if(this.keyPrefix == null) {
         return null;
      }

      byte[] key = new byte[16];
      Arrays.fill(key, (byte)0);
      System.arraycopy(this.keyPrefix, 0, key, 0, this.keyPrefix.length);
      // Example: cmd -86 (0xAA) returns null and cmd 1 gives prefix+suffix. cmd 19 gives the
      // zero-padded prefix alone. Any other cmd gives prefix+session token, or null before a
      // successful authenticate.
      if(cmd != -86) {
         switch (cmd) {
            case 1:
               if(this.keySuffix == null) {
                  return null;
               }
               System.arraycopy(this.keySuffix, 0, key, this.keyPrefix.length, this.keySuffix.length);
               break;
            case 19:
               break;
            default:
               if(this.sessionToken == null) {
                  return null;
               }
               System.arraycopy(this.sessionToken, 0, key, this.keyPrefix.length, this.sessionToken.length);
         }
         return key;
      }

      return null;
   }

   public void clear() {
      this.keyPrefix = null;
      this.keySuffix = null;
      this.sessionToken = null;
   }

   public void setKeyPrefix(byte[] value) {
      // Null or empty input is ignored and the old prefix is kept. Otherwise a copy is stored, so
      // later changes to the caller's array do not affect it.
      if(value != null && value.length != 0) {
         this.keyPrefix = new byte[value.length];
         System.arraycopy(value, 0, this.keyPrefix, 0, value.length);
         AppUtils.bytesToHex(this.keyPrefix);
      }

   }

   public void setKeySuffix(byte[] value) {
      if(value != null && value.length != 0) {
         this.keySuffix = new byte[value.length];
         System.arraycopy(value, 0, this.keySuffix, 0, value.length);
         AppUtils.bytesToHex(this.keySuffix);
      }

   }
}
