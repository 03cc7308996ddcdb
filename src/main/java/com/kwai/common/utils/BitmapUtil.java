/*
 * Static helpers for Android bitmaps: converting between Bitmap, PNG or JPEG bytes, files and
 * streams; scaling, cropping, flipping and masking images into circles or rounded rectangles;
 * shrinking JPEG files to a byte budget; and fetching image bytes over HTTP. Most helpers catch
 * their own exceptions, print or log them, and return null, the input, or a partly filled result
 * instead of throwing. Several methods recycle a bitmap they were given, so a caller must not draw
 * or read that bitmap afterwards. Downloaded bytes fetched by getHtmlByteArray are cached per URL
 * in SharedPreferences as Base64-encoded Java serialization, through the private getObject and
 * saveObject pair.
 */
package com.kwai.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * 图片工具类
 */
public abstract class BitmapUtil {
    private static final String TAG = "BitmapUtil";

    /**
     * Shared, mutable paint that crop uses for its scaled draw; filtering and dithering smooth the
     * resampled pixels, so changing its flags here changes every crop result.
     */
    public static Paint BITMAP_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG |
            Paint.FILTER_BITMAP_FLAG);

    /**
     * Encodes as lossless PNG, so the quality argument of 100 has no effect on size; returns null
     * for a null bitmap or when encoding throws.
     */
    public static byte[] bitmap2Bytes(Bitmap bm) {
        if (bm == null) {
            return null;
        }
        byte[] bytes = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // PNG keeps the alpha channel, which JPEG would drop.
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
            bytes = baos.toByteArray();
        } catch (Exception e) {
            e(e);
        } finally {
            IOUtils.closeSocketQuietly(baos);
        }
        return bytes;
    }

    /**
     * Null or empty input short-circuits to null; bytes that do not decode also give null from
     * BitmapFactory.
     */
    public static Bitmap bytes2Bitmap(byte[] b) {
        if (b == null || b.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    /**
     * 把照片字节数组缩放到指定宽高，失败时返回原数组。
     */
    public static byte[] zoomBytes(byte[] b, int newWidth, int newHeight) {
        // The result starts as the original array, so any exception during decode, scale or encode
        // (including a null decode) falls back to returning b unchanged.
        byte[] retB = b;
        try {
            Bitmap sourceBitmap = bytes2Bitmap(b);
            Bitmap retBitmap = zoomBitmap(sourceBitmap, newWidth, newHeight);
            byte[] zoomed = bitmap2Bytes(retBitmap);
            // Both intermediate bitmaps are recycled once the bytes are taken, since only the
            // encoded array leaves this method.
            sourceBitmap.recycle();
            retBitmap.recycle();
            retB = zoomed;
        } catch (Exception e) {
            e(e);
        }
        return retB;
    }

    /**
     * 把图片缩放到指定宽高。
     */
    public static Bitmap zoomBitmap(Bitmap bm, int newWidth, int newHeight) {
        // Scales each axis independently, so the aspect ratio is not preserved; for example
        // 200x100 scaled to 50x50 gives factors 0.25 and 0.5. On any exception the original bitmap
        // is returned unchanged.
        try {
            // 获得图片的宽高.
            int width = bm.getWidth();
            int height = bm.getHeight();
            // 计算缩放比例.
            float scaleWidth = (float) newWidth / width;
            float scaleHeight = (float) newHeight / height;
            // 取得想要缩放的matrix参数.
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            // The filter flag asks for bilinear filtering while resampling.
            bm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        } catch (Exception e) {
            e(e);
        }
        return bm;
    }

    /**
     * 将图片裁剪为圆形并加上白色描边，四周各留4像素。
     */
    public static Bitmap addBorder(Bitmap bitmap) {

        // The output is 8 pixels wider and taller than the input so the circle and its stroke have
        // a 4-pixel margin; for a 100x80 input, X=50, Y=40, r=40, the canvas is 108x88 and the
        // circle is centered at (54,44).
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int Y = height / 2;
        int X = width / 2;
        // The radius is the smaller half-dimension, so the circle fits inside the shorter side and
        // the longer side is clipped.
        int r = Y < X ? Y : X;

        Bitmap dstbmp = Bitmap.createBitmap(width + 8, height + 8, Config.ARGB_8888);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(dstbmp);
        // Clears to fully transparent so that everything outside the circle stays transparent in
        // the result.
        canvas.drawARGB(0, 0, 0, 0);


        paint.setStyle(Paint.Style.FILL);
        // This filled circle is the mask; only its alpha matters for the SRC_IN step that follows.
        canvas.drawCircle(X + 4, Y + 4, r, paint);

        // SRC_IN keeps source pixels only where the destination, the circle, is already opaque,
        // which crops the image to the circle.
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        // Drawn at offset 4 to match the margin used for the circle's center.
        canvas.drawBitmap(bitmap, 4, 4, paint);
        // The xfermode must be cleared before the stroke, otherwise the border would also be
        // masked instead of drawn normally.
        paint.setXfermode(null);

        paint.setStyle(Style.STROKE);
        paint.setColor(Color.parseColor("#FFFFFF"));
        // A 3-pixel stroke is centered on the circle's edge, so about 1.5 pixels fall inside the
        // masked image and 1.5 outside it, within the 4-pixel margin.
        paint.setStrokeWidth(3);
        canvas.drawCircle(X + 4, Y + 4, r, paint);

        return dstbmp;

    }


    /**
     * 以质量100将图片保存到文件，并回收图片
     */
    public static File bitmapToImage(Bitmap bm, File file, CompressFormat format) {
        // Writes the bitmap with the given format at quality 100, then recycles bm, so the caller
        // must not use bm after this call; the File is returned even if writing failed.
        BufferedOutputStream out = null;
        try {

            if (!file.exists()) {
                file.createNewFile();
            }
            out = new BufferedOutputStream(new FileOutputStream(file));
            bm.compress(format, 100, out);
            out.flush();
            // Recycling happens only after compress and flush have finished using the pixels.
            if (null != bm && !bm.isRecycled()) {
                bm.recycle();
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeSocketQuietly(out);
        }
        return file;
    }

    /**
     * 将字节写入指定路径的文件
     */
    public static File byteToImage(byte[] bytes, String filename) {
        File file = null;
        BufferedOutputStream output = null;
        try {
            // 创建文件所在的目录
            File currentPath = new File(filename).getParentFile();
            // Parent directories are created first because FileOutputStream cannot open a file in
            // a missing directory; a bare filename has no parent, which is why null is checked.
            if (currentPath != null && !currentPath.exists() && !currentPath.isDirectory()) {
                currentPath.mkdirs();
            }
            // The returned File is non-null once this line is reached even if the write then
            // fails, so callers cannot treat a non-null result as proof of success.
            file = new File(filename);
            output = new BufferedOutputStream(new FileOutputStream(file));
            output.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeSocketQuietly(output);
        }
        return file;
    }

    /**
     * Variant that takes the directory and file name separately; it creates the directory if
     * needed and logs whether mkdirs succeeded.
     */
    public static File byteToImage(byte[] bytes, String dir, String fileName) {
        FileOutputStream outputStream = null;
        File file = null;
        BufferedOutputStream output = null;
        try {
            File currentPath = new File(dir);
            // Creation is attempted only when the path is neither an existing file nor an existing
            // directory.
            if (!currentPath.exists() && !currentPath.isDirectory()) {
                boolean mkdirs = currentPath.mkdirs();
                Log.d("File", "create:" + mkdirs);
            }
            file = new File(currentPath, fileName);
            outputStream = new FileOutputStream(file);
            output = new BufferedOutputStream(outputStream);
            output.write(bytes);
        } catch (Exception e) {
            e(e);
        } finally {
            // The buffered wrapper is closed first so its buffered bytes reach the file stream,
            // then the underlying stream is closed as well.
            IOUtils.closeSocketQuietly(output);
            IOUtils.closeSocketQuietly(outputStream);
        }
        return file;
    }

    /**
     * 从输入流解码图片，并关闭输入流
     */
    public static Bitmap getBitmap(InputStream inputStream) {
        // Decode errors propagate to the caller, but the finally block still closes the stream, so
        // the stream is always consumed and closed here.
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeStream(inputStream);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        return bmp;
    }

    /**
     * 将bitmap转换成byte
     *
     * @param bitmap
     * @return
     */
    public static byte[] getBitmapBytes(Bitmap bitmap) {
        // Encodes as JPEG at quality 98, so any transparency in the bitmap is lost, unlike the PNG
        // helpers above.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 98, stream);
        byte[] byte_array = stream.toByteArray();
        IOUtils.closeSocketQuietly(stream);
        return byte_array;
    }

    /**
     * 从本地获取图片
     *
     * @param srv
     * @return
     */
    public static Bitmap getBitmapFormLocal(String srv) {
        // Returns null for a missing path; an existing but undecodable file also yields null from
        // decodeFile.
        File file = new File(srv);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(srv);
    }

    /**
     * 从网络中获取图片
     *
     * @param url
     * @return
     */
    public static Bitmap getBitmapFromNet(URL url) {
        Bitmap bitmap = null;
        try {
            // Only IOException is caught; the returned bitmap is null on a connection or read
            // failure.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // getBitmap closes the response stream after decoding; the connection itself is not
            // disconnected here.
            bitmap = getBitmap(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 创建图片，ARGB_8888内存不足时退回RGB_565。
     *
     * @param width
     * @param height
     * @param config
     * @return
     */
    public static Bitmap getBitmapSafty(int width, int height, Config config) {
        // Returns null if creation fails with any Throwable other than an out-of-memory error on
        // ARGB_8888.
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (Throwable e) {
            // Only an OutOfMemoryError while using ARGB_8888 triggers a retry with RGB_565, which
            // needs 2 bytes per pixel instead of 4; the retry cannot recurse further because its
            // config is no longer ARGB_8888.
            if (e instanceof OutOfMemoryError) {
                if (config == Config.ARGB_8888) {
                    bitmap = getBitmapSafty(width, height, Config.RGB_565);
                }
            }
        }
        return bitmap;
    }

    /**
     * 将view 所包含内容变成bitmap,只有在在onMeasure onLayout draw在view 绘制完毕才能用
     *
     * @param v
     * @return
     */
    public static Bitmap getBitmapFromView(View v) {
        // The view is made visible for the draw and its previous visibility is restored
        // afterwards.
        int temp = v.getVisibility();// 记录原可见性
        v.setVisibility(android.view.View.VISIBLE);
        int w = v.getMeasuredWidth();
        int h = v.getMeasuredHeight();
        // Uses the measured size, so the view must already be measured; a 0x0 measurement makes
        // createBitmap throw.
        Bitmap bt = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bt));
        v.setVisibility(temp);// 恢复视图
        return bt;
    }

    /**
     * 获得圆角图片的方法
     *
     * @param bitmap
     * @param roundPx
     * @return
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        // The output has the same size as the input with transparent corners outside the rounded
        // rectangle.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The gray color only serves as an opaque mask; SRC_IN keeps the image's own colors inside
        // it.
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps source pixels only where the rounded rectangle was drawn, which clips the
        // image to it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }


    /**
     * 将图片裁剪为圆形
     */
    public static Bitmap getCircleImage(Bitmap bitmap) {
        // Same SRC_IN masking technique as addBorder, but without margin or stroke, so the output
        // keeps the input's size.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap circleBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        // Radius is half the shorter side; for a 120x80 image the circle is centered at (60,40)
        // with radius 40.
        canvas.drawCircle(width / 2, height / 2, Math.min(width / 2, height / 2), paint);
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return circleBitmap;
    }


    /**
     * 翻转图片
     *
     * @param srcBmp
     * @param isHorizontal
     * @return
     */
    public static Bitmap getFlipBitmap(Bitmap srcBmp, boolean isHorizontal) {
        Bitmap dstBmp;
        // A scale of -1 on one axis mirrors the image across that axis; createBitmap translates
        // the result back into positive coordinates, so the output keeps the source size.
        Matrix matrix = new Matrix();
        if (isHorizontal) {
            matrix.postScale(-1, 1); // 水平翻转
        } else {
            matrix.postScale(1, -1); // 垂直翻转
        }
        dstBmp = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(),
                srcBmp.getHeight(), matrix, true);
        return dstBmp;
    }


    /**
     * 获取缩略图
     *
     * @param imagePath
     * @param width
     * @param height
     * @return
     */
    public static Bitmap getThumbBitmap(String imagePath, int width, int height) {
        // Returns null when the file is missing or cannot be decoded.
        File file = new File(imagePath);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = null;
        // The whole image is decoded at full size before scaling, so large files use their full
        // pixel memory here; getImageThumbnail below avoids this with subsampling.
        Bitmap data = BitmapFactory.decodeFile(imagePath);
        if (data != null) {
            bitmap = Bitmap.createScaledBitmap(data, width, height, true);
            // createScaledBitmap may return the same object when the size already matches, so the
            // source is recycled only when a new bitmap was created.
            if (bitmap != data) {
                data.recycle();
            }
        }
        return bitmap;
    }

    /**
     * 读取照片exif信息中的旋转角度
     *
     * @param path 照片路径
     * @return角度
     */
    public static int readPictureDegree(String path) {
        // Defaults to 0 when the file cannot be read or has no orientation tag.
        int degree = 0;
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotation values map to angles; flip or transpose orientations
            // and any unknown value leave 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 文件超过目标大小时，以JPEG重新压缩并覆盖原文件
     */
    public static void reduceImageFileSize(File szFile, int targetSize, int degree) {

        // Skips null, missing, unreadable or unwritable files silently.
        if (null == szFile ||
                !szFile.exists() ||
                !szFile.canWrite() ||
                !szFile.canRead()) {
            return;
        }
        // Nothing is done when the file is already within the target or the target is not
        // positive.
        if (szFile.length() <= targetSize || targetSize <= 0) {
            return;
        }

        // The image must be decoded before the file is reopened for writing, because opening a
        // FileOutputStream truncates the file.
        Bitmap bitmap = BitmapFactory.decodeFile(szFile.getPath());
        if (null == bitmap) {
            return;

        }

        // The degree argument is passed as the lowest quality getPreferQuality may return.
        int qualityTemp = getPreferQuality(bitmap, targetSize, degree);
        if (qualityTemp > 100 || qualityTemp < 0) {
            return;
        }
        FileOutputStream out = null;
        try {
            // This overwrites the original file in place as JPEG, even if it was another format;
            // the bitmap is recycled in the finally block whether or not compression succeeds.
            out = new FileOutputStream(szFile);
            bitmap.compress(CompressFormat.JPEG, qualityTemp, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bitmap.recycle();
            IOUtils.closeSocketQuietly(out);
        }
    }

    /**
     * 从100开始每次降低10，找出JPEG压缩后不超过maxSize字节的质量。
     *
     * @param bitmap  要处理的图片
     * @param maxSize 压缩后的最大字节数
     * @param degree  最低质量，降到此值仍过大时返回此值
     * @return 压缩质量
     */
    public static int getPreferQuality(Bitmap bitmap, int maxSize, int degree) {
        // For example, with degree 50 it tries qualities 100, 90, 80, 70 and 60; if none fits,
        // quality reaches 50, the loop stops without trying 50, and 50 is returned.
        int quality = 100;
        // A non-positive maxSize skips all compression and returns 100.
        if (maxSize > 0) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(CompressFormat.JPEG, quality, outputStream);
            while (true) {
                // When an attempt fits, degree is overwritten with that quality, so the one return
                // value covers both the fitting case and the floor case.
                if (outputStream.toByteArray().length <= maxSize) {
                    degree = quality;
                    break;
                }
                // The buffer must be reset before the next attempt, otherwise the sizes would
                // accumulate and no quality could ever fit.
                outputStream.reset();
                quality = quality - 10;
                // If degree is 100 or more the loop ends after the first attempt and returns
                // degree itself.
                if (quality <= degree) {
                    break;
                }
                bitmap.compress(CompressFormat.JPEG, quality, outputStream);
            }
            IOUtils.closeSocketQuietly(outputStream);
            return degree;
        }
        return quality;
    }

    /**
     * PNG encoding at quality 100; when needRecycle is true the bitmap is recycled right after
     * encoding, so the caller loses it.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp,
                                        final boolean needRecycle) {
        if (bmp == null) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(CompressFormat.PNG, 100, output);
        // Recycling before toByteArray is fine because the encoded bytes already sit in the output
        // stream.
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        IOUtils.closeSocketQuietly(output);
        return result;
    }

    /**
     * 按文件扩展名选择格式，将图片保存到文件
     */
    public static void saveToFile(Bitmap btp, String filePath, int quality)
            throws IOException {
        FileOutputStream fsout = null;
        CompressFormat format = null;

        // Concatenating with an empty string turns a null path into the text "null", which has no
        // known extension and leads to the IOException below.
        String pathUpperCase = "" + filePath;

        pathUpperCase = pathUpperCase.toUpperCase();

        // The extension check ignores case; only .jpeg, .jpg and .png are accepted, anything else
        // throws before any file is opened.
        if (pathUpperCase.endsWith(".JPEG") || pathUpperCase.endsWith(".JPG")) {
            format = CompressFormat.JPEG;
        } else if (pathUpperCase.endsWith(".PNG")) {
            format = CompressFormat.PNG;
        } else {
            throw new IOException("Unknown file extension");
        }

        try {
            fsout = new FileOutputStream(filePath);
            btp.compress(format, quality, fsout);
        } finally {
            IOUtils.closeSocketQuietly(fsout);
        }
    }


    /**
     * Selects which part of the source crop keeps on the axis being trimmed: TOP keeps the start
     * (left or top), CENTER the middle, BOTTOM the end (right or bottom).
     */
    public enum BitmapCropMode {
        TOP, CENTER, BOTTOM
    }

    /**
     * 该方法已经包含了Bitmap对空的判断。所以不用在外头进行判断.
     */
    public static Bitmap scale(Bitmap input, int width, int height, Config referConfig) {
        // The input is consumed: whenever a new bitmap is made, the input is recycled, so callers
        // must only use the returned bitmap.
        if (input == null) {
            return null;
        }
        // A null referConfig means keep the input's own config.
        Config config = referConfig;
        if (config == null) {
            config = input.getConfig();
        }
        // Scaling is skipped when the size already matches, avoiding a needless copy.
        if (width != input.getWidth() || height != input.getHeight()) {
            Bitmap source = Bitmap.createScaledBitmap(input, width, height, true);
            input.recycle();
            input = source;
        }

        //确保图片可操作，并且颜色空间一致.
        if (!input.isMutable() || !input.getConfig().equals(config)) {
            // A copy is made when the bitmap is immutable or its config differs, so the result can
            // always be drawn into and uses the requested config.
            Bitmap source = input.copy(config, true);
            input.recycle();
            input = source;
        }

        // If no step applied, this is the very same object that was passed in.
        return input;
    }


    /**
     * 居中剪裁.
     */
    public static Bitmap crop(Bitmap source, int width, int height) {
        return crop(source, width, height, BitmapCropMode.CENTER);
    }

    /**
     * Scales and crops to exactly width x height while keeping the aspect ratio, by choosing a
     * source rectangle with the target's proportions and drawing it into the whole output.
     */
    public static Bitmap crop(Bitmap source, int width, int height, BitmapCropMode mode) {
        int w0 = source.getWidth();
        int h0 = source.getHeight();
        // Matching size still returns a mutable copy, so the caller always receives a new bitmap
        // and the source is never recycled here.
        if (w0 == width && h0 == height) {
            return source.copy(source.getConfig(), true);
        }
        // A source with a null config, which getConfig can report for some formats, falls back to
        // ARGB_8888.
        Bitmap rdBmp = Bitmap.createBitmap(width, height,
                source.getConfig() == null ? Config.ARGB_8888 : source.getConfig());

        if (rdBmp != null) {
            Canvas canvas = new Canvas(rdBmp);
            Rect srcRect = null;

            // Comparing w0*height with h0*width compares aspect ratios without division; equal
            // products mean equal ratios.
            long area0 = w0 * height;
            long area1 = h0 * width;

            // Source is relatively wider, so width is trimmed; for a 400x300 source to 100x100,
            // area0=40000, area1=30000, aw=300, and CENTER takes x from 50 to 350 across the full
            // height.
            if (area0 > area1) {
                int aw = (int) (area1 / height);
                switch (mode) {
                    case TOP:
                        srcRect = new Rect(0, 0, aw, h0);
                        break;
                    case CENTER:
                        srcRect = new Rect((w0 - aw) / 2, 0, (w0 + aw) / 2, h0);
                        break;
                    case BOTTOM:
                        srcRect = new Rect(w0 - aw, 0, w0, h0);
                        break;
                }

            } else if (area0 < area1) {
                // Source is relatively taller, so height is trimmed; for 300x400 to 100x100,
                // ah=300 and CENTER takes y from 50 to 350.
                int ah = (int) (area0 / width);
                switch (mode) {
                    case TOP:
                        srcRect = new Rect(0, 0, w0, ah);
                        break;
                    case CENTER:
                        srcRect = new Rect(0, (h0 - ah) / 2, w0, (h0 + ah) / 2);
                        break;
                    case BOTTOM:
                        srcRect = new Rect(0, h0 - ah, w0, h0);
                        break;
                }

            }
            // When the ratios are equal srcRect stays null, and drawBitmap then uses the whole
            // source scaled into the target.
            Rect dstRect = new Rect(0, 0, width, height);
            canvas.drawBitmap(source, srcRect, dstRect, BITMAP_PAINT);
        }
        return rdBmp;
    }

    /**
     * Uses Locale.US so the result does not change with the device language; null or empty input
     * is returned unchanged.
     */
    public static String toUpperCase(String string) {
        if (!TextUtils.isEmpty(string)) {
            return string.toUpperCase(Locale.US);
        }
        return string;
    }


    /**
     * 将字节数组转换为16进制字符串。
     *
     * @param src
     * @return
     */
    public static String bytesToHexString(byte[] src) {
        // Returns null, not an empty string, for null or empty input.
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns a signed byte into 0 to 255; for example byte -1 becomes 255
            // and is written as "ff".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Values below 16 give a single hex digit, so a leading zero keeps two characters per
            // byte; 10 becomes "0a".
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }


    /**
     * Shared exception handler for several helpers above: it only prints the stack trace and never
     * rethrows.
     */
    public static void e(Exception e) {
        e.printStackTrace();
    }

    /**
     * Reads back a value written by saveObject: the stored string is Base64-decoded and then
     * Java-deserialized; a missing key or a failed read returns null.
     */
    private static <T> T getObject(Context context, String key) {
        // Mode 0 is private mode; this preferences file is shared by getObject and saveObject, so
        // both must use the same name and key.
        SharedPreferences sp = context.getSharedPreferences("share_sdk", 0);
        Object obj = null;
        if (sp.contains(key)) {
            String string64 = sp.getString(key, null);
            // Uses Base64.DEFAULT to match the encoding in saveObject.
            byte[] mobileBytes = Base64.decode(string64, Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(mobileBytes);
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(bais);
                obj = ois.readObject();
            } catch (StreamCorruptedException e) {
                Log.e(TAG, TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
            } catch (IOException e) {
                Log.e(TAG, TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
            } catch (ClassNotFoundException e) {
                Log.e(TAG, TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
            } finally {
                IOUtils.closeSocketQuietly(ois);
            }
        }
        // The cast is unchecked, so the stored object's real type is only checked where the caller
        // casts the result.
        return (T) obj;
    }

    /**
     * Serializes obj with Java serialization, Base64-encodes it and stores it under key; obj must
     * be Serializable or the write fails and is only logged.
     */
    private static void saveObject(Context context, String key, Object obj) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        SharedPreferences sp = context.getSharedPreferences("share_sdk", 0);
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            // The bytes are taken after writeObject so the buffer holds the full serialized
            // stream.
            String string64 = new String(Base64.encode(baos.toByteArray(),
                    Base64.DEFAULT));
            Editor editor = sp.edit();
            editor.putString(key, string64);
            // commit writes synchronously, blocking the calling thread until the preferences are
            // stored.
            editor.commit();
        } catch (Exception e) {
            Log.e("bitmap", TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
        } finally {
            IOUtils.closeSocketQuietly(oos);
        }
    }

    /**
     * Looks in the preference cache first and downloads only on a miss; a successful download is
     * cached under the URL as key, so later calls for the same URL skip the network.
     */
    public static byte[] getHtmlByteArray(final String url, Context context) {
        byte[] byteArray = null;
        // The URL string doubles as the preference key for the cached bytes.
        byteArray = (byte[]) getObject(context, url);
        if (byteArray == null) {
            URL htmlUrl = null;
            InputStream inStream = null;
            HttpURLConnection httpurlconnection = null;
            try {
                htmlUrl = new URL(url);
                httpurlconnection = (HttpURLConnection) htmlUrl.openConnection();
                // Only an HTTP 200 response is read and cached; any other status leaves the result
                // null and nothing is cached.
                if (httpurlconnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inStream = httpurlconnection.getInputStream();
                    byteArray = inputStreamToByte(inStream);
                    // The downloaded bytes are cached before returning; if saveObject fails it
                    // only logs, and the bytes are still returned.
                    saveObject(context, url, byteArray);

                }
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeSocketQuietly(inStream);
                if (httpurlconnection != null) {
                    httpurlconnection.disconnect();
                }
            }
        }

        return byteArray;
    }

    /**
     * 读取输入流的全部字节
     */
    public static byte[] inputStreamToByte(InputStream inStream) {
        // Returns null for a null stream or a read failure; the input stream is left open for the
        // caller to close.
        byte[] byteArray = null;
        ByteArrayOutputStream outStream = null;
        if (inStream != null) {
            try {
                int chByte = 0;
                outStream = new ByteArrayOutputStream();
                // Reads one byte per call until read returns -1 at end of stream.
                while ((chByte = inStream.read()) != -1) {
                    outStream.write(chByte);
                }
                byteArray = outStream.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeSocketQuietly(outStream);
            }
        }
        return byteArray;
    }

    public static Bitmap getImageThumbnail(String imagePath, int width,
                                           int height) {

        // The first decode with inJustDecodeBounds only fills outWidth and outHeight without
        // allocating pixels, so the sample size can be chosen before the real decode.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opts);
        opts.inJustDecodeBounds = false;
        // Integer division with the smaller ratio taken, so the thumbnail is not subsampled below
        // the requested size on either axis; for 4000x3000 into 400x400, ratios 10 and 7 give a
        // sample size of 7.
        int beWidth = opts.outWidth / width;
        int beHeight = opts.outHeight / height;
        int be = beWidth < beHeight ? beWidth : beHeight;
        // A ratio of 0, when the image is smaller than requested, is raised to 1, meaning full
        // resolution.
        opts.inSampleSize = be > 0 ? be : 1;
        return BitmapFactory.decodeFile(imagePath, opts);
    }
}
