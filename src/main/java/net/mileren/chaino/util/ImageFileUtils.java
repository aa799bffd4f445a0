/*
 * Prepares files for upload. loadResizedJpeg turns an image path into JPEG bytes at most 1280
 * pixels on each side, corrected for EXIF rotation. The other methods resolve a content Uri to a
 * readable path, making copies in the external cache directory named after the Uri's display name.
 * File sizes are recorded in Prefs under "File_" plus the file name, so that isCacheFileValid can
 * later tell a complete earlier output from a stale or partial one. calculateSampleSize picks the
 * subsampling factor for the decode step.
 */
package net.mileren.chaino.util;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.mileren.chaino.ChainoApp;

import timber.log.Timber;

public class ImageFileUtils {

    /**
     * Upper bound in pixels for both output dimensions.
     */
    private static final int MAX_RESOLUTION = 1280;

    public static byte[] loadResizedJpeg(String filePath) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        Timber.d("will decodeFile");
        // with inJustDecodeBounds set, only the bitmap size is read into the options
        Bitmap srcBmp = BitmapFactory.decodeFile(filePath, options);
        Timber.d("done decodeFile");
        int bmpHeight = options.outHeight;
        int bmpWidth = options.outWidth;
        // A ratio below 1 means the image is taller than it is wide.
        float ratio = (float) bmpWidth / bmpHeight;

        int destWidth = bmpWidth;
        int destHeight = bmpHeight;
        // The longer side is set to MAX_RESOLUTION and the aspect ratio is kept. A 4000x3000 image
        // has ratio 1.33, so it gets destWidth 1280 and destHeight (1280/4000)*3000 = 960; a
        // 3000x4000 image gets 960x1280. Images already within bounds keep their size.
        if (bmpHeight > MAX_RESOLUTION || bmpWidth > MAX_RESOLUTION) {

            if (ratio < 1) {
                destWidth = (int) ((MAX_RESOLUTION / (float) bmpHeight) * bmpWidth);
                destHeight = MAX_RESOLUTION;
            } else if (ratio > 1) {
                destWidth = MAX_RESOLUTION;
                destHeight = (int) ((MAX_RESOLUTION / (float) bmpWidth) * bmpHeight);
            } else {
                destWidth = MAX_RESOLUTION;
                destHeight = MAX_RESOLUTION;
            }
        }

        // sets options.inSampleSize
        options.inSampleSize = calculateSampleSize(options, destWidth, destHeight);

        // ok now get the bitmap with all required options
        options.inJustDecodeBounds = false;
        // These are decoding hints; inTempStorage gives the decoder a 16 KB scratch buffer.
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];
        try {
            // On OutOfMemoryError there is no image to send: null, as for a missing path.
            srcBmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }

        Bitmap destBmp = null;
        try {
            destBmp = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            // memory issues while getting the destination image
            e.printStackTrace();
            return null;
        }

        // scale the subsampled source into the destination bitmap
        float sX = destWidth / (float) options.outWidth;
        // After the real decode, outWidth and outHeight hold the subsampled bitmap's size, so
        // these factors stretch whatever size was decoded to the destination. For example, a
        // 2000x1500 decode into 1280x960 gives sX = sY = 0.64.
        float sY = destHeight / (float) options.outHeight;
        float px = destWidth / 2f;
        float py = destHeight / 2f;
        Matrix m = new Matrix();
        // Scaling about the destination's center, while the source is drawn centered on that same
        // point, makes the source land exactly on the full destination area.
        m.setScale(sX, sY, px, py);
        Canvas canvas = new Canvas(destBmp);
        canvas.setMatrix(m);

        // pivot point is the center of the destination bitmap,
        // also get that point in the source bitmap
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(srcBmp, px - srcBmp.getWidth() / 2, py - srcBmp.getHeight() / 2, paint);

        // rotate according to the EXIF orientation
        try {
            // ExifInterface throws IOException when the file can't be read; the catch below then
            // keeps the unrotated bitmap.
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            Matrix rotateMatrix = new Matrix();

            // Any orientation other than these three rotations keeps the image as it is.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotateMatrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotateMatrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotateMatrix.postRotate(270);
            }

            // A 90 or 270 degree rotation swaps the dimensions, so 1280x960 becomes 960x1280; the
            // true flag filters the resampling.
            destBmp = Bitmap.createBitmap(destBmp, 0, 0, destBmp.getWidth(), destBmp.getHeight(), rotateMatrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Compresses at JPEG quality 85 out of 100 into memory, and that buffer is the returned
        // array.
        destBmp.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Prefers the provider's real file path. When there is none, the content is copied into the
     * cache and that copy's path is returned, or null if copying failed.
     */
    public static String resolveFilePath(Uri originUri) {
        String filePath = ImageFileUtils.getDataPath(originUri);
        if (filePath == null) {
            // in case we were not able to resolve the original file location,
            // create a local copy of this file
            filePath = ImageFileUtils.copyUriToFilePath(originUri);
        }
        return filePath;
    }

    /**
     * Prefs.getLong returns 0 for a key never stored, so a file with no recorded size counts as
     * valid only if it exists and is empty.
     */
    public static boolean isCacheFileValid(File file) {
        long cachedFileSize = Prefs.getLong("File_" + file.getName());
        return file.exists() && (file.length() == cachedFileSize);
    }

    /**
     * When the raw image exceeds the request in either dimension, the smaller of the rounded
     * height and width ratios is taken. The factor is then raised until the decoded pixel count is
     * at most twice the requested count. For 4000x3000 into 1280x960, both ratios round 3.125 to
     * 3, and 12,000,000 / 9 ≈ 1,333,333 pixels is under the cap of 2,457,600, so the result is 3.
     */
    public static int calculateSampleSize(BitmapFactory.Options ops, int reqW, int reqH) {
        // Raw height and width of image
        final int height = ops.outHeight;
        final int width = ops.outWidth;
        int inSampleSize = 1;

        if (height > reqH || width > reqW) {

            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqH);
                int ar = Math.round((float) width / (float) reqW);
                inSampleSize = Math.min(inSampleSize, ar);
            } else {
                inSampleSize = Math.round((float) width / (float) reqW);
                int ar = Math.round((float) height / (float) reqH);
                inSampleSize = Math.min(inSampleSize, ar);
            }
        }

        // Increase the sample size until the decoded pixel count is at most
        // twice the requested one.

        float totalPixels = width * height;
        float totalReqPixelsCap = reqW * reqH * 2;
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize += 1;
        }

        return inSampleSize;
    }

    /**
     * Only Uris with an authority are copied; any other Uri returns null. A FileNotFoundException
     * or IOException is logged and also gives null, and errors while closing the stream are only
     * logged.
     */
    private static String copyUriToFilePath(Uri uri) {
        Timber.d("creating a local copy of the received file");
        String result = null;
        if (uri.getAuthority() != null) {
            InputStream inputStream = null;
            try {
                inputStream = ChainoApp.appContext.getContentResolver().openInputStream(uri);
                result = copyStreamToFile(inputStream, uri).getPath();
            } catch (FileNotFoundException e) {
                Timber.d(e);
            } catch (IOException e) {
                Timber.d(e);
            } finally {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    Timber.d(e);
                }
            }
        }
        return result;
    }

    /**
     * Copies the stream in 8 KB chunks into the file chosen by getCacheFile, replacing any
     * existing content. The output is closed even when reading fails, and that IOException reaches
     * the caller. A null stream gives null.
     */
    private static File copyStreamToFile(InputStream in, Uri uri) throws IOException {
        if (in != null) {
            byte[] buffer = new byte[8 * 1024];
            File file = getCacheFile(uri);
            OutputStream output = new FileOutputStream(file);
            int size;

            try {
                while ((size = in.read(buffer)) != -1) {
                    output.write(buffer, 0, size);
                }
                output.flush();
            } finally {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return file;
        }
        return null;
    }

    /**
     * The cache file name is the Uri's display name with no suffix.
     */
    public static File getCacheFile(Uri uri) {
        return buildCacheFile(uri, "");
    }

    /**
     * Reads DISPLAY_NAME from the first row of the provider's query for this Uri, then closes the
     * cursor.
     */
    public static String getDisplayName(Uri uri) {
        Cursor returnCursor = ChainoApp.appContext.getContentResolver().query(uri, null, null, null, null);
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        returnCursor.moveToFirst();
        String fileName = returnCursor.getString(nameIndex);
        Timber.d("Original File Name: %s", fileName);
        returnCursor.close();
        return fileName;
    }

    private static String getDataPath(Uri uri) {
        Cursor c = ChainoApp.appContext.getContentResolver().query(uri, null, null, null, null);
        // The cursor is moved to its first row before the column is read below.
        c.moveToFirst();
        String path = null;

        // The DATA column is absent for many content providers, and an empty cursor has no row; in
        // those cases the result is null.
        int idx = c.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        if (idx > -1 && c.getCount() > 0) {
            path = c.getString(idx);
            Timber.d("found Original Path: %s", path);
        }
        c.close();
        return path;
    }

    /**
     * The suffix is inserted before the last '.', and only when the suffix is non-empty and the
     * dot is not the first character. A name like "clip" or ".hidden" is returned without the
     * suffix.
     */
    public static File buildCacheFile(Uri uri, String suffix) {

        // keep only the last path segment so the file stays in the cache directory
        String displayName = new File(getDisplayName(uri)).getName();
        int suffixPosition = displayName.lastIndexOf('.');
        if (!TextUtils.isEmpty(suffix) && suffixPosition > 0) {

            // example: "my_image.jpg" and "_compressed" => "my_image" + "_compressed" + ".jpg"
            displayName = displayName.substring(0, suffixPosition) + suffix + displayName.substring(suffixPosition);
        }
        return new File(ChainoApp.appContext.getExternalCacheDir(), displayName);
    }

    /**
     * Stores the size under the same "File_" plus name key that isCacheFileValid reads, so files
     * with the same name share one entry.
     */
    public static void storeFileSize(File file) {
        Prefs.putLong("File_" + file.getName(), file.length());
    }
}
