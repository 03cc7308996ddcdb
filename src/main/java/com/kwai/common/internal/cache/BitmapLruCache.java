/*
 * Keeps bitmaps in an LRU cache whose size is counted in bytes, with a separate count of outside
 * holders for each bitmap. A bitmap is recycled when it leaves the cache while no holder counts
 * it, or when its last holder releases it while it is no longer cached. Callers pair addRefrence
 * and removeRefrence around each use of a bitmap from get. Calling release recycles every cached
 * and referenced bitmap.
 */
package com.kwai.common.internal.cache;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;

import java.util.HashMap;

public class BitmapLruCache {
    /**
     * Entries are removed once their count drops to zero or below, so a missing key means
     * unreferenced.
     */
    private HashMap<Bitmap, Integer> mBitmapRefrences;
    private LruCache<String, Bitmap> mCache;
    private int mMaxCacheSize;

    public BitmapLruCache() {
        // 2097152 bytes is 2 MiB, since sizeOf measures entries in bytes.
        this(2097152);
    }

    public BitmapLruCache(int maxSize) {
        this.mBitmapRefrences = new HashMap();
        this.mMaxCacheSize = maxSize;
        this.mCache = new LruCache<String, Bitmap>(this.mMaxCacheSize) {
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // oldValue equals newValue when the same bitmap is put again under its key, and
                // recycling it then would destroy the live entry.
                super.entryRemoved(evicted, key, oldValue, newValue);
                // Recycle the removed bitmap only when nothing else references it
                if ((oldValue != newValue) && ((BitmapLruCache.this.mBitmapRefrences.get(oldValue) == null) || (BitmapLruCache.this.mBitmapRefrences.get(oldValue).intValue() <= 0))) {
                    BitmapLruCache.this.mBitmapRefrences.remove(oldValue);
                    if (!oldValue.isRecycled()) {
                        oldValue.recycle();
                    }
                }
            }

            protected int sizeOf(String key, Bitmap value) {
                if (Build.VERSION.SDK_INT >= 12) {
                    return value.getByteCount();
                }
                // Fallback before API 12, for example 400 row bytes times 50 rows is 20000.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /**
     * The first add stores 1, so two adds need two removes before the bitmap can be recycled.
     */
    public void addRefrence(Bitmap bitmap) {
        if (bitmap != null) {
            Integer v = this.mBitmapRefrences.get(bitmap);
            if (v == null) {
                v = Integer.valueOf(1);
            } else {
                v = Integer.valueOf(v.intValue() + 1);
            }

            this.mBitmapRefrences.put(bitmap, v);
        }
    }

    public Bitmap get(String key) {
        return this.mCache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (!TextUtils.isEmpty(key)) {
            this.mCache.put(key, bitmap);
        }
    }

    public void release() {
        // evictAll runs entryRemoved for each entry, which recycles the unreferenced ones, and the
        // loop then recycles the bitmaps still referenced.
        this.mCache.evictAll();

        for (Bitmap b : this.mBitmapRefrences.keySet()) {
            if ((b != null) && (!b.isRecycled())) {
                b.recycle();
            }
        }
        this.mBitmapRefrences.clear();
    }

    public void removeRefrence(Bitmap bitmap) {
        if (bitmap != null) {
            Integer v = this.mBitmapRefrences.get(bitmap);
            if (v == null) {
                // An unknown bitmap counts as zero, so it drops to -1 and is treated as
                // unreferenced.
                v = Integer.valueOf(0);
            }
            v = Integer.valueOf(v.intValue() - 1);
            if (v.intValue() <= 0) {
                this.mBitmapRefrences.remove(bitmap);
                // A bitmap that is still cached is left alone, and entryRemoved recycles it later
                // when it is evicted.
                if (!this.mCache.snapshot().containsValue(bitmap)) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            } else {
                this.mBitmapRefrences.put(bitmap, v);
            }
        }
    }
}
