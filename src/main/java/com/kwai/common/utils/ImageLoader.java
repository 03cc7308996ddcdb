/*
 * Loads images by url on behalf of main-thread callers and hands each result to weakly held
 * callbacks on the main thread. A request joins any pending request for the same url and shape, or
 * else checks the memory cache, then decodes from the disk cache on the shared pool, and on a disk
 * miss downloads into a new disk entry and decodes that. Every outcome returns to the main thread
 * through executeUI, where callLoadFinish fills the memory cache and both completion methods clear
 * the pending set for the key. The pending map is touched only on the calling thread and in
 * main-thread runnables, which is why getBitmap is meant to be called on the main thread.
 */
package com.kwai.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.internal.cache.BitmapLruCache;
import com.kwai.common.internal.cache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 图片加载类管理
 * 对对象有引用计数(key为url)
 * 有弱引用的回调逻辑
 * <p>
 * 负责将请求从UI线程转到线程池中加载
 * 根据请求来先在内存中查找
 * 内存中没有就在磁盘缓存中找
 * 如果磁盘缓存中没有 就启线程去下载图片 然后回调给主线程
 */
public class ImageLoader {
    /**
     * Static, so every ImageLoader shares it. With core and maximum both 8 and an unbounded queue,
     * at most eight disk or network tasks run at once and the rest wait in order.
     */
    public static final ExecutorService HTTP_THREAD_POOL = new ThreadPoolExecutor(8, 8, 60,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        AtomicInteger count = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are named tp-imageloader-0, tp-imageloader-1 and so on, and are not daemons.
            Thread t = new Thread(r, String.format("tp-%s-%d", "imageloader", count.getAndIncrement()));
            t.setDaemon(false);
            t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    });
    /**
     * 50 MiB, that is 52,428,800 bytes, the size limit passed to the disk cache.
     */
    private static final int MAX_FILE_CACHE_SIZE = 1024 * 1024 * 50;
    private static final String TAG = "ImageLoader";
    /**
     * 在图片加载完成后UI线程做的事情
     *
     */
    public interface BitmapCallback {
        /**
         * 加载失败后会被回调
         * 回调来自main线程
         */
        void onFaild();

        /**
         * 加载成功后会被回调
         * 回调来自main线程
         *
         * @param bitmap 加载完成的图片
         *               图片为cache中原始对象
         *               故 传入时标注不可修改
         *               但是图片的使用是需要的
         *               所以图片后续引用添加和删除由每个回调的业务逻辑自行负责
         */
        void onFinish(Bitmap bitmap);
    }

    /**
     * Bound to the main looper, so every runnable posted by executeUI runs on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    // 存正在加载 图片的回调
    private Map<String, Set<WeakReference<BitmapCallback>>> mCallBackList = new HashMap<>();
    /**
     * Keyed by the memory key, which is the url or the url plus "#circle".
     */
    BitmapLruCache mBitmapCache;
    /**
     * Stays null when the cache directory is missing or opening fails; getBitmapFromDiskCache then
     * returns null for every url.
     */
    DiskLruCache mDiskLruCache;

    /**
     * @param cacheSize 内存缓存的大小
     */
    public ImageLoader(Context context, int cacheSize) {
        // Zero or a negative size falls back to the cache's no-argument constructor.
        if (cacheSize > 0) {
            mBitmapCache = new BitmapLruCache(cacheSize);
        } else {
            mBitmapCache = new BitmapLruCache();
        }
        File cacheFile = FileCacheUtil.getCacheDir(context);
        // No disk cache is opened unless the app's cache directory already exists.
        if (cacheFile != null && cacheFile.exists()) {
            try {
                File dir = new File(cacheFile, "image");
                if (!dir.exists()) {
                    dir.mkdir();
                }
                Log.v(TAG, dir.getAbsolutePath());
                // Entries are written and read at index 0 below.
                mDiskLruCache = DiskLruCache.open(dir, 1, 1, MAX_FILE_CACHE_SIZE);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }

        }
    }

    /**
     * Runs on the main thread; callbacks already collected by the garbage collector are skipped,
     * and removing the key lets the next request start a fresh load.
     */
    final void callLoadFaild(final String url) {
        executeUI(new Runnable() {

            @Override
            public void run() {
                Set<WeakReference<BitmapCallback>> callback = mCallBackList.get(url);
                if (callback != null) {
                    for (WeakReference<BitmapCallback> one : callback) {
                        if (one != null && one.get() != null) {
                            one.get().onFaild();
                        }
                    }
                }
                mCallBackList.remove(url);
            }
        });
    }

    /**
     * With a null bitmap the waiting callbacks are removed without being called.
     */
    final void callLoadFinish(final String url, final Bitmap bitmap) {
        executeUI(new Runnable() {
            @Override
            public void run() {
                Set<WeakReference<BitmapCallback>> callback = mCallBackList.get(url);
                if (bitmap != null) {
                    // A bitmap read from disk or the network goes into the memory cache, so the
                    // next request for this url is answered from memory. One already cached is
                    // not put again: replacing an entry by itself would recycle it.
                    if (mBitmapCache.get(url) != bitmap) {
                        mBitmapCache.put(url, bitmap);
                    }
                    if (callback != null) {
                        // WeakReference compares by identity, so the same callback registered
                        // twice sits in the set twice and is called twice.
                        for (WeakReference<BitmapCallback> one : callback) {
                            if (one != null && one.get() != null) {
                                one.get().onFinish(bitmap);
                            }
                        }
                    }
                }
                // Once the key is gone, a later request goes through the memory cache lookup again
                // instead of joining.
                mCallBackList.remove(url);
            }
        });

    }

    /**
     * 下载图片到流中
     *
     * @param urlString 图片url
     * @param outputStream 存储流 结束时会被关闭
     * @return 是否下载成功
     */
    final boolean downloadUrlToStream(String urlString, OutputStream outputStream) {
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        try {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream(), 4 * 1024);
            out = new BufferedOutputStream(outputStream, 4 * 1024);
            int b;
            // Copies one byte at a time through 4 KB buffers on both sides.
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            // The finally block closes out before this value reaches the caller, so buffered bytes
            // are already in the editor's stream when the caller commits.
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Error in downloadBitmap - " + e);
        } finally {
            // Runs on success and failure alike; close errors are ignored.
            if (urlConnection != null)
                urlConnection.disconnect();
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {
            }
        }
        return false;
    }

    /**
     * 运行在主线程上
     *
     * @param r 待运行
     */
    final void executeUI(Runnable r) {
        // On the main thread the runnable runs at once, so a memory hit is delivered before
        // getBitmap returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            if (mHandler.getLooper() == null) {
                mHandler = new Handler(Looper.getMainLooper());
            }
            mHandler.post(r);
        }
    }

    /**
     * 从文件缓存中读取图片
     *
     * @param url      图片的对应url
     * @param isCircle 是否为原型 true 表示转换为圆形的 false表示原图
     * @return 缓存存在就返回图片 否则返回null
     */
    final Bitmap getBitmapFromDiskCache(String url, boolean isCircle) {
        Bitmap bitmap = null;
        if (mDiskLruCache == null) {
            return null;
        }
        // The disk key is derived from the url, not the memory key, so round and plain requests
        // read the same file.
        String key = mDiskLruCache.hashKeyForDisk(url);
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = mDiskLruCache.get(key);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        if (snapshot != null) {
            bitmap = BitmapUtil.getBitmap(snapshot.getInputStream(0));
            if (isCircle && bitmap != null) {
                Bitmap circleBmp = BitmapUtil.getCircleImage(bitmap);
                // The square source is recycled once its round copy exists; the caller only ever
                // gets the round bitmap.
                bitmap.recycle();
                bitmap = circleBmp;
            }
        }
        return bitmap;
    }

    private void loadFromIOOrNetWork(final String url, final boolean isCircle,
                                     WeakReference<BitmapCallback> callback) {
        // Round and plain images of one url are kept apart in memory and in the waiting requests;
        // the disk holds the download once, under the url.
        final String memoryKey = isCircle ? url + "#circle" : url;
        // A missing set means no load is pending for this key, so this request owns the load.
        if (mCallBackList.get(memoryKey) == null) {
            Set<WeakReference<BitmapCallback>> set = new HashSet<WeakReference<BitmapCallback>>();
            mCallBackList.put(memoryKey, set);
            // The callback goes into the set before the memory lookup because the inline delivery
            // on a hit reads this set.
            set.add(callback);
            Bitmap bitmap = mBitmapCache.get(memoryKey);
            if (bitmap != null) {
                callLoadFinish(memoryKey, bitmap);
            } else {
                // 提交到线程池中
                HTTP_THREAD_POOL.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a pool thread; the disk read and decode stay off the main
                        // thread.
                        Bitmap bitmap = getBitmapFromDiskCache(url, isCircle);
                        if (bitmap != null) {
                            // callLoadFinish posts to the main thread itself; this extra hop just
                            // means its own executeUI then runs inline.
                            executeUI(new Runnable() {
                                @Override
                                public void run() {
                                    callLoadFinish(memoryKey, bitmap);
                                }
                            });
                        } else {
                            boolean loadSuccess = false;
                            try {
                                // When no disk cache was opened this dereference throws, and the
                                // catch below reports failure for the key.
                                String key = mDiskLruCache.hashKeyForDisk(url);
                                DiskLruCache.Editor editor = mDiskLruCache.edit(key);
                                // A null editor leaves loadSuccess false, so failure is reported
                                // without downloading.
                                if (editor != null) {
                                    OutputStream outputStream = editor.newOutputStream(0);
                                    // 下载
                                    if (downloadUrlToStream(url, outputStream)) {
                                        loadSuccess = true;
                                        editor.commit();
                                    } else {
                                        editor.abort();
                                    }
                                }
                                if (loadSuccess) {// 缓存成功 直接去读取
                                    // Decoding is a separate task queued behind other pool work;
                                    // it reads the committed entry and makes it round when asked.
                                    HTTP_THREAD_POOL.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            final Bitmap bitmap = getBitmapFromDiskCache(url, isCircle);
                                            executeUI(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (bitmap != null) {
                                                        callLoadFinish(memoryKey, bitmap);
                                                    } else {
                                                        callLoadFaild(memoryKey);
                                                    }
                                                }
                                            });

                                        }
                                    });
                                } else {
                                    // Also reached when the editor was null.
                                    callLoadFaild(memoryKey);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage());
                                callLoadFaild(memoryKey);
                            }
                        }
                    }
                });
            }
        } else {
            // A joining request receives what the first request for this url and shape produces.
            mCallBackList.get(memoryKey).add(callback);
        }
    }

    /**
     * 添加成功的引用
     *
     * @param bitmap 加载的bitmap
     */
    public void addRefrence(final Bitmap bitmap) {
        // Posted to the main thread so it is ordered with the callbacks that hand out bitmaps.
        executeUI(new Runnable() {
            @Override
            public void run() {
                mBitmapCache.addRefrence(bitmap);
            }
        });
    }

    /**
     * 在主线程读取图片
     *
     * @param url      图片对应url
     * @param isCircle true 表示圆形
     * @param call     对应的回调
     */
    public void getBitmap(String url, boolean isCircle, BitmapCallback call) {
        if (TextUtils.isEmpty(url)) {
            // Failure is reported at once on the calling thread, not through executeUI, and no
            // pending entry is made.
            if (call != null) {
                call.onFaild();
            }
        } else {
            // A null callback still starts the load; its weak reference yields null and delivery
            // skips it.
            loadFromIOOrNetWork(url, isCircle, new WeakReference<BitmapCallback>(call));
        }
    }

    /**
     * Looks up the plain key only; round images are stored under the url plus "#circle".
     */
    public Bitmap getBitmapFromCache(String url) {
        return mBitmapCache.get(url);
    }

    /**
     * 释放内存缓存
     * 释放磁盘缓存的fd
     */
    public void release() {
        // The memory cache is released on the main thread, in order with pending deliveries.
        executeUI(new Runnable() {
            @Override
            public void run() {
                mBitmapCache.release();
            }
        });

        // Flush and close go to the pool, so they run after disk tasks already queued ahead of
        // them.
        HTTP_THREAD_POOL.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    mDiskLruCache.flush();
                    mDiskLruCache.close();
                } catch (Exception e) {
                    Log.e(TAG, "" + e.getMessage());
                }
            }
        });
    }

    /**
     * 移除引用
     *
     * @param bitmap 待移除的引用
     */
    public void removeRefrence(final Bitmap bitmap) {
        // Posted to the main thread for the same ordering as addRefrence.
        executeUI(new Runnable() {
            @Override
            public void run() {
                mBitmapCache.removeRefrence(bitmap);
            }
        });
    }
}
