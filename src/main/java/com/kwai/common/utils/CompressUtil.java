/*
 * Converts byte arrays to and from the gzip format entirely in memory, using java.util.zip streams
 * over byte-array streams. Compression returns null for null input or on any exception.
 * Decompression returns null for empty input or on an IOException, and logs the failure. The two
 * methods share no state.
 */
package com.kwai.common.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CompressUtil {
    /**
     * @param inBuff 输入的数据 buff
     */
    public static byte[] gzipCompress(byte[] inBuff) {
        byte[] out = null;
        ByteArrayOutputStream baos = null;
        GZIPOutputStream gos = null;
        if (inBuff != null) {
            try {
                // Initial capacity equals the input length; the buffer still grows if the gzip
                // output is larger.
                baos = new ByteArrayOutputStream(inBuff.length);
                gos = new GZIPOutputStream(baos);

                gos.write(inBuff);
                gos.flush();

                // Closing the gzip stream writes the gzip trailer, so the bytes must be taken only
                // after this call or the result would be an incomplete stream.
                gos.close();
                baos.flush();
                baos.close();

                out = baos.toByteArray();
            } catch (Exception e) {
                // compression failed: null is returned
            } finally {
                if (baos != null) {
                    IOUtils.close(baos);
                }

                if (gos != null) {
                    IOUtils.close(gos);
                }
            }
        }

        return out;
    }


    public static byte[] gzipUncompress(byte[] inBuff) {
        int size = 0;
        byte[] bytes = new byte[1000];
        GZIPInputStream gzipInputStream = null;
        byte[] result = null;

        // A null input throws NullPointerException here, while an empty array returns null without
        // logging.
        if (inBuff.length > 0) {
            ByteArrayInputStream baos = new ByteArrayInputStream(inBuff);
            ByteArrayOutputStream fos = new ByteArrayOutputStream();

            try {
                gzipInputStream = new GZIPInputStream(baos);
                // Data is read in chunks of up to 1000 bytes; read returns -1 at end of stream,
                // which ends the loop.
                while (size >= 0) {
                    size = gzipInputStream.read(bytes);
                    if (size > 0) {
                        fos.write(bytes, 0, size);
                    }
                }
                result = fos.toByteArray();
            } catch (IOException e) {
                // A malformed or truncated gzip stream lands here, leaving result null.
                Log.w("gzip uncompressed fail", TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
            } finally {
                try {
                    baos.close();
                    fos.close();
                    if (gzipInputStream != null) {
                        gzipInputStream.close();
                    }
                } catch (IOException e) {
                    Log.w("gzip", TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
                }
            }
        }

        return result;
    }
}
