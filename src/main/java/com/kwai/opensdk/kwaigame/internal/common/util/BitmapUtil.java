package com.kwai.opensdk.kwaigame.internal.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetching small images (gift icons, avatars) through the SDK's HTTP client.
 */
public class BitmapUtil {
    private static final String TAG = "BitmapUtil";
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Gets the decoded image, or null when it can't be had.
     */
    public interface BitmapListener {
        void handleBitmap(Bitmap bitmap);
    }

    /**
     * Downloads and decodes the image off the main thread and hands it to the listener on the main
     * thread; null for an empty URL, a failed download or bytes that are no image.
     */
    public static void requestBitmap(final String url, final BitmapListener listener) {
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            listener.handleBitmap(null);
            return;
        }
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = bytes2Bitmap(getHtmlByteArray(url));
                } catch (OutOfMemoryError e) {
                    Flog.e(TAG, "requestBitmap out of memory " + url);
                }
                final Bitmap result = bitmap;
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.handleBitmap(result);
                    }
                });
            }
        });
    }

    /**
     * The body of a successful GET of url, or null. Blocks: call it off the main thread.
     */
    public static byte[] getHtmlByteArray(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Response response = null;
        try {
            Request request = new Request.Builder().url(url).get().build();
            response = OkHttpManager.getOkHttpClient(null).newCall(request).execute();
            ResponseBody body = response.body();
            if (response.isSuccessful() && body != null) {
                return body.bytes();
            }
            Flog.e(TAG, "getHtmlByteArray " + response.code() + " " + url);
        } catch (Exception e) {
            Flog.e(TAG, "getHtmlByteArray " + e.getMessage());
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return null;
    }

    /**
     * Decodes image bytes; null for null, empty or undecodable bytes.
     */
    public static Bitmap bytes2Bitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
