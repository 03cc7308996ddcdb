/*
 * Models an HTTP request body as a content type, a length, the raw bytes and a method that streams
 * those bytes to an OutputStream. Every static factory funnels into the byte-array overload with
 * offset and count. Strings are encoded as UTF-8, and the form and JSON helpers add a fixed media
 * type. That overload checks the slice, then returns an anonymous body that keeps a reference to
 * the caller's array.
 */
package com.kwai.common.internal.net.base;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public abstract class RequestBody {

    public static RequestBody create(String mediaType, String content) {
        return create(mediaType, content.getBytes(Charset.forName("UTF-8")));
    }

    public static RequestBody createForm(String params) {
        return create("application/x-www-form-urlencoded; charset=utf-8", params.getBytes(Charset.forName("UTF-8")));
    }

    public static RequestBody createJson(String json) {
        return create("application/json; charset=utf-8", json.getBytes(Charset.forName("UTF-8")));
    }

    public static RequestBody create(String mediaType, byte[] content) {
        return create(mediaType, content, 0, content.length);
    }

    /**
     * The null check runs before checkOffsetAndCount because that method reads content.length.
     */
    public static RequestBody create(String mediaType, byte[] content, int offset, int byteCount) {
        if (content == null) {
            throw new NullPointerException("content == null");
        }
        checkOffsetAndCount(content.length, offset, byteCount);
        return new RequestBody() {
            @Override
            public String contentType() {
                // A null or empty media type is reported as "-" instead of being passed through.
                return !TextUtils.isEmpty(mediaType) ? mediaType : "-";
            }

            @Override
            public byte[] content() {
                // Returns the whole array whatever offset and byteCount were given, so only
                // writeTo and contentLength honour the slice.
                return content;
            }

            @Override
            public long contentLength() {
                return byteCount;
            }

            @Override
            public void writeTo(OutputStream stream) throws IOException {
                stream.write(content, offset, byteCount);
            }
        };
    }

    /**
     * Returns the Content-Type header for this body.
     */
    public abstract String contentType();

    /**
     * Returns the Content-Length for this body.
     * {@code -1} if the length is unknown.
     */
    public long contentLength() throws IOException {
        // Bodies that do not override this keep the unknown-length value; the factory bodies
        // return their byteCount instead.
        return -1;
    }

    /**
     * Writes the content of this request to {@code out}.
     */
    public abstract void writeTo(OutputStream out) throws IOException;

    /**
     * Returns the content of this request.
     */
    public abstract byte[] content();

    public static void checkOffsetAndCount(long arrayLength, long offset, long byteCount) {
        // OR-ing offset and byteCount gives a negative result when either is negative. Comparing
        // against arrayLength - offset avoids adding the two values. Example: length 10, offset 4,
        // count 7 gives 10 - 4 = 6 < 7, so it throws.
        if ((offset | byteCount) < 0 || offset > arrayLength || arrayLength - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException();
        }
    }
}
