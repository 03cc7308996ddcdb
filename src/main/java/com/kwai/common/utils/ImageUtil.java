/*
 * Decodes image files into size-limited bitmaps and re-encodes them as JPEG. compressBitmap drives
 * the chain: decodeFileAndCorrectOrientation decodes a subsampled RGB_565 bitmap through
 * getBitmap, whose sample size comes from a bounds-only pass in computeSampleSize and
 * getBitmapSize, then rotates it by the EXIF orientation; compressBitmapByMaxBound shrinks the
 * longest side, and the result is written beside the input. The InputStreamLoader is opened and
 * closed once per pass, so the code relies on each get yielding a stream from the start.
 */
package com.kwai.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import com.kwai.common.internal.log.KwaiSDKlog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageUtil {
    private static final String TAG = "ImageUtil";

    /**
     * Compress an image file to jpeg
     *
     * @param inputFile File - Inputfile
     * @param quality   int - jpeg compress quality
     * @return the compressed file, or the input file if compressing did not make it smaller or failed,
     * or null if the input file does not exist
     */
    public static File compressBitmap(File inputFile, int quality) {
        if (!inputFile.exists()) {
            return null;
        }
        Bitmap retBitmap = null;

        File outFile = null;
        FileOutputStream os = null;
        try {
            try {
                // 1280 * 1280 is 1,638,400 pixels, the budget used to pick the sample size.
                retBitmap = decodeFileAndCorrectOrientation(inputFile.getAbsolutePath(), 1280 * 1280);
                if (retBitmap != null) {
                    retBitmap = compressBitmapByMaxBound(retBitmap, 1280);
                }
            } catch (OutOfMemoryError e) {
                KwaiSDKlog.e(TAG, e.getMessage());
            }

            if (retBitmap != null) {
                // Strips the extension and appends "temp.jpg", for example /a/photo.png becomes
                // /a/phototemp.jpg. A file name with no dot keeps the whole path before the suffix.
                String path = inputFile.getAbsolutePath();
                int dot = path.lastIndexOf(".");
                if (dot <= path.lastIndexOf(File.separatorChar)) {
                    dot = path.length();
                }
                String name = path.substring(0, dot);
                outFile = new File(name + "temp.jpg");
                os = new FileOutputStream(outFile);
                retBitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);

                // A JPEG bigger than the source is deleted and the source returned instead.
                if (outFile.length() > inputFile.length()) {
                    outFile.delete();
                    outFile = inputFile;
                }
            } else {
                outFile = inputFile;
            }
        } catch (Exception e) {
            KwaiSDKlog.e(TAG, e.getMessage());
            outFile = inputFile;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e2) {
                KwaiSDKlog.e(TAG, e2.getMessage());
            }

            if (null != retBitmap) {
                // Runs on every path, including after the JPEG was written.
                retBitmap.recycle();
            }
        }

        return outFile;
    }

    /**
     * Compress bitmap by specified size
     *
     * @param bitmap        Bitmap - bitmap
     * @param maxLengthBound int - max length
     * @return Bitmap - return bitmap
     */
    public static Bitmap compressBitmapByMaxBound(Bitmap bitmap, int maxLengthBound) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap newmap = null;
        // Example with bound 1280: 4000x3000 takes the width branch, height = 3000 * 1280 / 4000 =
        // 960, giving 1280x960; 3000x4000 gives 960x1280, and a square 2000x2000 takes the else
        // branch and becomes 1280x1280.
        if (width > maxLengthBound || height > maxLengthBound) {
            if (width > height) {
                height = (int) (height * maxLengthBound * 1.0f / width);
                width = maxLengthBound;
                newmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
            } else {
                width = (int) (width * maxLengthBound * 1.0f / height);
                height = maxLengthBound;
                newmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
            }

        } else {
            // Within the bound the same object is returned, not a copy.
            newmap = bitmap;
        }

        return newmap;
    }

    public static final int computeSampleSize(InputStreamLoader stream, int maxNumOfPixels) {
        BitmapFactory.Options options = getBitmapSize(stream);
        double w = options.outWidth;
        double h = options.outHeight;
        // Example: 4000x3000 with 1,638,400 pixels gives sqrt(12,000,000 / 1,638,400) ≈ 2.71.
        double lowerBound = Math.sqrt(h * w / maxNumOfPixels);
        int sampleSize = 1;
        // Keeps the largest power of two not above lowerBound, at least 1; for 2.71 that is 2,
        // which still decodes to 2000x1500, more than the pixel budget.
        while (sampleSize * 2 <= lowerBound) {
            sampleSize <<= 1;
        }
        return sampleSize;
    }

    /**
     * Decode file into <code>Bitmap</code> with automatic correction of orientation.
     *
     * @param filePath   path of the image file
     * @param targetSize maximum number of pixels
     * @return target bitmap
     */
    public static Bitmap decodeFileAndCorrectOrientation(String filePath,
                                                         int targetSize) {
        Bitmap output = null;
        try {
            Bitmap bitmap = getBitmap(filePath, targetSize);
            if (bitmap == null) {
                output = null;
            } else {
                int orientation = 0;
                try {
                    ExifInterface ei = new ExifInterface(filePath);
                    orientation = (int) exifOrientationToDegrees(ei.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
                } catch (Exception e) {
                    KwaiSDKlog.e(TAG, e.getMessage());
                }
                Matrix originalMat = new Matrix();
                // An unrecognised or unreadable orientation stays 0, so the matrix is the
                // identity.
                originalMat.postRotate(orientation);
                output = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), originalMat,
                        true);
                // For an immutable source and an identity matrix createBitmap hands back the
                // source itself, which must not be recycled.
                if (output != bitmap)
                    bitmap.recycle();
            }
        } catch (OutOfMemoryError e) {
            // Out of memory here yields null rather than propagating.
            KwaiSDKlog.e(TAG, "decode file out of memory");
            output = null;
        }
        return output;
    }

    public static Bitmap getBitmap(final String path,
                                   int maxNumOfPixels) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Options bitmapDefaultOptions = getDefaultOptions();
        InputStreamLoader loader = new InputStreamLoader(path);
        Bitmap bitmap = getBitmap(loader, maxNumOfPixels, bitmapDefaultOptions);
        return bitmap;
    }

    public static final Options getBitmapSize(InputStreamLoader stream) {
        Options options = new Options();
        try {
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream.get(), null, options);
        } catch (Exception e) {
            KwaiSDKlog.e(TAG, e.getMessage());
        } finally {
            stream.close();
        }
        return options;
    }

    public static Options getDefaultOptions() {
        // RGB_565 uses two bytes per pixel and keeps no alpha.
        return getDefaultOptions(Bitmap.Config.RGB_565);
    }

    public static final Bitmap getBitmap(InputStreamLoader stream,
                                         int maxNumOfPixels, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        // A preset sample size above 1 is kept; only 1 or less is replaced by the computed one.
        if (options.inSampleSize <= 1) {
            options.inSampleSize = computeSampleSize(stream, maxNumOfPixels);
        }
        // Up to three attempts, each opening a fresh stream and closing it in finally.
        for (int i = 0; i < 3; i++) {
            try {
                InputStream stream0 = stream.get();
                bitmap = BitmapFactory.decodeStream(stream0, null, options);
                break;
            } catch (OutOfMemoryError e) {
                KwaiSDKlog.d(TAG, "getBitmap out of memory, try to GC");
                Runtime.getRuntime().gc();
                // Each out-of-memory doubles the sample size, for example 2, then 4, then 8; after
                // a third failure the method returns null. The caller's options object is changed
                // in place.
                options.inSampleSize *= 2;
                KwaiSDKlog.d(TAG, "getBitmap try to increase sample size to "
                        + options.inSampleSize);
            } catch (Exception e) {
                KwaiSDKlog.e(TAG, e.getMessage());
                // Any other exception stops retrying and returns null.
                break;
            } finally {
                stream.close();
            }
        }
        return bitmap;
    }

    public static BitmapFactory.Options getDefaultOptions(
            Bitmap.Config preferredConfig) {
        Options tmpOptions = new Options();
        tmpOptions.inDither = false;
        tmpOptions.inJustDecodeBounds = false;
        tmpOptions.inPreferredConfig = preferredConfig;
        tmpOptions.inSampleSize = 1;
        // Without density scaling the decoded size depends only on the sample size.
        tmpOptions.inScaled = false;
        return tmpOptions;
    }

    /**
     * Exif orientation constant to degrees converter.
     *
     * @param exifOrientation EXIF orientation
     * @return suitable degrees
     */
    public static float exifOrientationToDegrees(int exifOrientation) {
        // Only the three pure rotations map to degrees; every other value, such as flips or
        // transposes, yields 0.
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
            return 90;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
            return 180;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
            return 270;
        else
            return 0;
    }
}
