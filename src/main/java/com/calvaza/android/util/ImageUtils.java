package com.calvaza.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    // Stored photos are kept at most this many pixels on their longer side
    public static final int MAX_PHOTO_SIDE = 1280;
    public static final int JPEG_QUALITY = 85;
    // Thumbnails are decoded for about this size in dp
    public static final int THUMBNAIL_DP = 160;

    public static Bitmap getBitmapFromFile(String path) {
        return decodeFile(path, null);
    }

    /**
     * Null when the file is missing or is no image.
     */
    private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Decodes a reduced copy for popups and thumbnails. Null when the file cannot be decoded.
     */
    public static Bitmap getBitmapFromFileScaled(String path, Context context) {
        int target = Math.round(THUMBNAIL_DP * context.getResources().getDisplayMetrics().density);
        return decodeSampled(path, target);
    }

    /**
     * Scales the bitmap to cover width x height and cuts off the overhang evenly on both sides.
     */
    public static Bitmap modifyBitmapCrop(Bitmap bitmap, int width, int height) {
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int scaledWidth = Math.max(width, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(height, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        return Bitmap.createBitmap(scaled, (scaledWidth - width) / 2, (scaledHeight - height) / 2, width, height);
    }

    /**
     * Turns the photo upright by its EXIF orientation, shrinks it to MAX_PHOTO_SIDE and writes it
     * back as JPEG in place.
     */
    public static void imageRotateResizeCompress(File file) throws IOException {
        Bitmap bitmap = decodeSampled(file.getPath(), MAX_PHOTO_SIDE);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + file);
        }
        int orientation = new ExifInterface(file.getPath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            degrees = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            degrees = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            degrees = 270;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        float scale = Math.min(1f, (float) MAX_PHOTO_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        matrix.postScale(scale, scale);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        writeJpeg(result, file);
    }

    /**
     * Shrinks every image in the folder whose longer side exceeds MAX_PHOTO_SIDE.
     */
    public static void checkAndResizeImages(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decodeFile(file.getPath(), bounds);
            int longer = Math.max(bounds.outWidth, bounds.outHeight);
            if (longer > MAX_PHOTO_SIDE) {
                Bitmap bitmap = decodeSampled(file.getPath(), MAX_PHOTO_SIDE);
                float scale = (float) MAX_PHOTO_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
                if (scale < 1f) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                            Math.round(bitmap.getHeight() * scale), true);
                }
                writeJpeg(bitmap, file);
            }
        }
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps the longer side at or above
     * target pixels.
     */
    private static Bitmap decodeSampled(String path, int target) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (longer / (sample * 2) >= target) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decodeFile(path, options);
    }

    private static void writeJpeg(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } finally {
            out.close();
        }
    }
}
