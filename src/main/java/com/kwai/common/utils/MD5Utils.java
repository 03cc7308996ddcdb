/*
 * MD5 helpers for strings, whole files and byte ranges of files, plus conversion of a digest to
 * lowercase hex. String digests hash the UTF-8 bytes from getBytes. File digests read in 4096-byte
 * chunks. Null or unreadable input mostly yields null instead of an exception, but the whole-file
 * variants let I/O and algorithm exceptions propagate.
 */
package com.kwai.common.utils;

import com.kwai.common.internal.log.Flog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 计算公用类
 *
 */
public class MD5Utils {
  public static byte[] getBytes(String str) {
    try {
      return str.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      // If UTF-8 is unavailable, the platform default charset is used, so digests may then differ
      // across devices.
      return str.getBytes();
    }
  }

  public static byte[] getMd5ByteDigest(String src) {
    byte[] bytes = null;
    try {
      // Null input returns null instead of throwing; otherwise the result is the 16-byte MD5
      // digest.
      if (src != null) {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.update(getBytes(src));
        bytes = messageDigest.digest();
      }
    } catch (NoSuchAlgorithmException e) {
    }
    return bytes;
  }

  public static String getMd5Digest(String src) {
    String result = null;
    if (src != null) {
      try {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.update(getBytes(src));
        // Signum 1 keeps the value non-negative, and %032X left-pads with zeros, so a digest
        // starting with 0x00 still yields all 32 hex digits.
        result = String.format("%1$032X", new BigInteger(1, messageDigest.digest())).toLowerCase();
      } catch (NoSuchAlgorithmException e) {
      }
    }
    return result;
  }

  public static byte[] getFileMD5Digest(String file) throws NoSuchAlgorithmException, IOException {
    return getFileMD5Digest(new File(file));
  }

  /**
   * 获取文件的md5值
   */
  public static byte[] getFileMD5Digest(File file) throws NoSuchAlgorithmException, IOException {

    // A null file returns null, but a missing file throws FileNotFoundException from the stream
    // constructor.
    if (file != null) {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      InputStream in = new FileInputStream(file);
      try {
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
          digest.update(buffer, 0, len);
        }
      } finally {
        IOUtils.closeQuietly(in);
      }
      return digest.digest();
    }
    return null;
  }

  /**
   * 将字节数组转为小写十六进制字符串
   */
  public static String toHexString(byte[] param) {
    String result = null;
    if (param != null) {
      // Padding is to at least 32 digits, which fits 16-byte digests; a 4-byte input still gives
      // 32 characters, mostly leading zeros.
      result = String.format("%1$032X", new BigInteger(1, param)).toLowerCase();
    }
    return result;
  }

  /**
   * 获取指定文件从 start 起 length 个字节的md5值
   */
  public static byte[] getPartOfFileMD5Digest(String filename, long start, long length) {
    byte[] unCompress = null;
    File file = new File(filename);
    // An empty or nonexistent file reports length 0 and the method returns null.
    if (file.length() > 0) {
      RandomAccessFile raf = null;
      try {
        raf = new RandomAccessFile(file, "r");

        // 起始位置越界时从文件头开始
        if (start < 0 || start >= file.length()) {
          // An out-of-range start falls back to the file head rather than failing.
          start = 0;
        }

        raf.seek(start);

        // 读取缓冲区
        byte[] buffer = new byte[4096];
        // 读取buffer长度
        int len;

        int rlen = 0;

        MessageDigest digest = MessageDigest.getInstance("MD5");

        // A non-positive length never enters the loop and yields the digest of empty input.
        // Reading also stops at end of file, so the range can be shorter than requested.
        while ((long) rlen < length && (len = raf.read(buffer)) != -1) {

          if (len > 0 && rlen + len > length) {
            // Trims the last chunk to the requested size; for length 10000, two full reads reach
            // 8192, and the third contributes only 1808 bytes.
            len = (int) (length - rlen);
            digest.update(buffer, 0, len);
          } else {
            digest.update(buffer, 0, len);
          }
          rlen += len;
        }
        raf.close();
        unCompress = digest.digest();
      } catch (Exception e) {
        // Any failure is logged and the method returns null instead of a partial digest.
        Flog.e("MD5", e.getMessage());
      } finally {
        if (raf != null) {
          try {
            raf.close();
          } catch (IOException e) {
          }
        }
      }
    }
    return unCompress;
  }

}
