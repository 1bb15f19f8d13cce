/*
 * Turns camera bytes or picture files into bitmaps that are scaled down, optionally greyed and,
 * for sending, written as JPEG into a cache subdirectory. Both prepareImageToSend overloads decode
 * their input and pass the bitmap to bitmap_treatment. That method reads the size, quality and
 * grayscale settings from SDKPref, scales, greys and round-trips the picture through PNG. It then
 * calls createCacheDirectoryIfNecessary and createFile to store it under
 * SDKParam.PICTURE_DEFAULT_NAME. prepareImage follows the same decode, scale and grey steps but
 * returns the bitmap, optionally rotated, without writing it. decodeFile is shared by both paths
 * and retries at lower resolution on OutOfMemoryError.
 */
package com.syrano.ws.models;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;

import com.syrano.sdk.view.camera.CameraView;
import com.syrano.ws.tools.Log;
import com.syrano.ws.tools.SDKParam;
import com.syrano.ws.tools.SDKPref;
import com.syrano.ws.tools.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageTools {
    private static final String TAG = "ImageTools";

    /**
     * The file name is fixed, so each call replaces the picture written by the previous call in
     * the same cache directory.
     */
    private static File bitmap_treatment(Activity activity, Bitmap bitmap) {
        Log.e(TAG, "prep pic) before: bytes=" + bitmap.getByteCount() + "; weight=" + bitmap.getWidth() + "; height=" + bitmap.getHeight());

        int imageSize = SDKPref.getImageSize(activity);
        int imageQuality = SDKPref.getImageQuality(activity);
        boolean enableBlackAndWhite = SDKPref.useBlackAndWhite(activity);


        // scaleBitmap returns the same instance when neither side exceeds imageSize, so
        // resizedBitmap may be the caller's bitmap itself.
        Bitmap resizedBitmap = scaleBitmap(bitmap, imageSize);

        if (enableBlackAndWhite)
            resizedBitmap = imageToGrayscale(resizedBitmap);

        ByteArrayOutputStream bao = new ByteArrayOutputStream();

        resizedBitmap.compress(Bitmap.CompressFormat.PNG, imageQuality, bao);

        // The PNG bytes are decoded back into a new bitmap, and that bitmap is the one written to
        // disk. createFile then re-encodes it as JPEG.
        Bitmap bitmapFinal = BitmapFactory.decodeStream(new ByteArrayInputStream(bao.toByteArray()));

        Log.e(TAG, "prep pic) after: bytes=" + bitmapFinal.getByteCount() + "; weight=" + bitmapFinal.getWidth() + "; height=" + bitmapFinal.getHeight());

        String cacheDirectoryPath = createCacheDirectoryIfNecessary(activity, SDKParam.IMAGE_CACHE_DIRECTORY);
        File ret = createFile(cacheDirectoryPath, bitmapFinal, SDKParam.PICTURE_DEFAULT_NAME);

        // createFile recycles the bitmap only after a successful write. This call also covers the
        // path where createFile returned null without recycling.
        bitmapFinal.recycle();

        return ret;
    }

    /**
     * Returns null for null or empty data, for an exception during decoding, or when BitmapFactory
     * returns null because the bytes are not a decodable image.
     */
    public static File prepareImageToSend(Activity activity, byte[] pictureData) {
        if (pictureData == null || pictureData.length == 0) {
            Log.e(TAG, "prepareImageToSend: pictureData is null");
            return null;
        }

        Log.i(TAG, "prepareImageToSend: pictureData length: " + pictureData.length);

        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length);
        } catch (Exception e2) {
            Log.e(TAG, "prepareImageToSend exception2: " + e2.getMessage());
            return null;
        }
        if (bitmap == null) {
            Log.e(TAG, "prepareImageToSend: bitmap is null");
            return null;
        }

        return bitmap_treatment(activity, bitmap);
    }

    public static File prepareImageToSend(Activity activity, File filePath) {
        // filePath must be non-null, since getPath is called on it before any check.
        Bitmap bitmap = decodeFile(filePath.getPath());
        // decodeFile returns null for a missing or undecodable file.
        if (bitmap == null) {
            Log.e(TAG, "prepareImageToSend: bitmap is null");
            return null;
        }
        return bitmap_treatment(activity, bitmap);
    }


    /**
     * Example: a 4000x3000 bitmap with maxSize 1000 takes the else branch, giving n_h =
     * 3000*1000/4000 = 750 and a 1000x750 result. A square bitmap also takes the else branch,
     * giving maxSize by maxSize. A bitmap already within maxSize is returned unchanged, not
     * copied.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        // Scale down, keeping the aspect ratio, so the longer side equals maxSize
        Bitmap resizedBitmap;
        if (bitmap.getHeight() > maxSize || bitmap.getWidth() > maxSize) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int n_w, n_h;

            if (h > w) {
                n_w = (int) ((float) (w * maxSize) / h);
                n_h = maxSize;
            } else {
                n_h = (int) ((float) (h * maxSize) / w);
                n_w = maxSize;
            }
            resizedBitmap = Bitmap.createScaledBitmap(bitmap, n_w, n_h, true);
        } else {
            Log.e(TAG, "scaleBitmap: size error");
            resizedBitmap = bitmap;
        }

        return resizedBitmap;

    }

    /**
     * Draws the input onto a new bitmap of the same size in RGB_565, which has no alpha channel. A
     * colour matrix with saturation 0 maps every pixel to grey. The input bitmap is left as it
     * was.
     */
    private static Bitmap imageToGrayscale(Bitmap resizedBitmap) {
        if (resizedBitmap == null) {
            Log.e(TAG, "imageToGrayscale: resized bitmap is null");
            return null;
        }
        int width, height;
        height = resizedBitmap.getHeight();
        width = resizedBitmap.getWidth();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(resizedBitmap, 0, 0, paint);

        return bmpGrayscale;
    }

    /**
     * Returns null when any argument is null or empty, or when writing fails. The path is
     * storageDirectory plus "/" plus fileName, and FileOutputStream overwrites an existing file of
     * that name. The output is always JPEG at quality 50, whatever quality setting SDKPref holds.
     * After a successful write the bitmap is recycled, so the caller must not draw it again.
     */
    public static File createFile(String storageDirectory, Bitmap bitmap, String fileName) {

        if (Utils.isNullOrEmpty(storageDirectory) || bitmap == null || Utils.isNullOrEmpty(fileName)) {
            Log.e(TAG, "createFile2: createFile has a null param: "
                    + Utils.isNullOrEmpty(storageDirectory) + ";" + (bitmap == null) + ";"
                    + Utils.isNullOrEmpty(fileName));
            return null;
        }

        File myCaptureFile = new File(storageDirectory + "/" + fileName);
        try (FileOutputStream out = new FileOutputStream(myCaptureFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.flush();
        } catch (Exception e) {
            Log.e(TAG, "createFile2: failed to store file to disk: " + e.getMessage());
            return null;
        }
        bitmap.recycle();
        return myCaptureFile;
    }

    /**
     * Look for the ONprint Cache Directory, creating it if needed.
     *
     * @return the ONprint Cache Directory
     */
    public static String createCacheDirectoryIfNecessary(Activity activity, String dir) {
        // Returns null for an empty directory name or a null activity, before any storage is
        // touched.
        if (Utils.isNullOrEmpty(dir) || activity == null) {
            Log.e(TAG, "ccdifn: a null param: "
                            + Utils.isNullOrEmpty(dir) + ";"
                            + (activity == null)
            );
            return null;
        }

        String cachePath = null;
        // Uses the external cache when external storage is mounted or is built in rather than
        // removable. Otherwise the internal cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            // If getExternalCacheDir returns null, cachePath stays null and new File(null, dir)
            // treats dir as a path on its own.
            if (activity.getApplicationContext().getExternalCacheDir() != null)
                cachePath = activity.getApplicationContext()
                        .getExternalCacheDir().getPath();

        } else {
            if (activity.getApplicationContext().getCacheDir() != null)
                cachePath = activity.getApplicationContext().getCacheDir()
                        .getPath();
        }
        File f = new File(cachePath, dir);

        // Only a directory created by this call gets the .nomedia marker, which tells the Android
        // media scanner to skip the folder. An existing directory is returned as it is. If the
        // marker cannot be created, null is returned even though the directory now exists.
        if (!f.exists()) {
            if (f.mkdirs()) {
                File noMedia = new File(f.getPath() + "/.nomedia");
                try {
                    // createNewFile returns false when the marker already exists. In that case
                    // only the log line is skipped.
                    if (noMedia.createNewFile())
                        Log.i(TAG, "ccdifn: createNewFile");
                } catch (Exception e) {
                    Log.e(TAG, "ccdifn: Unable to create the no media file in the cache directory");
                    return null;
                }
            } else {
                Log.e(TAG, "ccdifn: error when create folder");
                return null;
            }
        }

        return f.getAbsolutePath();
    }

    /**
     * Decodes the picture file at path, or the camera picture CameraView.data when path is null,
     * scales it down (scaleBitmap) so that neither side exceeds the smaller of maxW and maxH,
     * greys it when blackAndWhite is set, and turns it by rotation degrees. Returns null when
     * there is no picture to decode.
     */
    public static Bitmap prepareImage(String path, int maxW, int maxH, boolean blackAndWhite, int rotation) {
        Bitmap bitmap;
        if (path != null) {
            bitmap = decodeFile(path);
        } else {
            byte[] data = CameraView.data;
            bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        if (bitmap == null) {
            Log.e(TAG, "prepareImage: no picture to decode");
            return null;
        }

        // The smaller bound limits both sides. For example, maxW 1080 and maxH 1920 cap the longer
        // side at 1080.
        bitmap = scaleBitmap(bitmap, Math.min(maxW, maxH));

        if (blackAndWhite)
            bitmap = imageToGrayscale(bitmap);

        // Rotations of 0, 360 or -360 skip the extra bitmap copy. A rotation of 90 turns a
        // 1080x810 bitmap into an 810x1080 one.
        if (rotation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * Starts at full resolution and, after each OutOfMemoryError, raises inSampleSize by one, up
     * to 32, so every retry decodes fewer pixels. It returns null when all attempts run out of
     * memory or when the file cannot be decoded.
     */
    private static Bitmap decodeFile(String path) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (options.inSampleSize <= 32) {
            try {
                bitmap = BitmapFactory.decodeFile(path, options);
                Log.d(TAG, "Decoded successfully for sampleSize "
                        + options.inSampleSize);
                // The loop also stops when BitmapFactory returns null without throwing, so a
                // missing or unreadable file is tried only once.
                break;
            } catch (OutOfMemoryError outOfMemoryError) {
                Log.e(TAG, "outOfMemoryError while reading file for sampleSize "
                                + options.inSampleSize + " retrying with higher value");
                options.inSampleSize++;
            }
        }
        return bitmap;
    }
}
