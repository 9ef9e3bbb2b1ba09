package com.nz.baseutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Compresses a picture into a new temporary JPEG file, which the caller deletes after use. The
 * source file is never returned.
 */
public class BitmapUtils {

    /**
     * Lowers the JPEG quality until the file is at most maxKb kilobytes (or quality 10 is reached).
     */
    public static File zipFileToSize(String path, int maxKb) {
        Bitmap bitmap = decode(path, 1280, 1280);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (bitmap != null) {
            int quality = 90;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            while (out.size() > maxKb * 1024 && quality > 10) {
                quality -= 10;
                out.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
        }
        return write(out.toByteArray());
    }

    /**
     * Scales the picture down to fit within maxW x maxH and saves it at quality 80.
     */
    public static File zipFileToSize(String path, int maxW, int maxH) {
        Bitmap bitmap = decode(path, maxW, maxH);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (bitmap != null) {
            float scale = Math.min(1f, Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                        Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return write(out.toByteArray());
    }

    /**
     * Decodes with a power-of-two sample size that keeps the picture at least maxW x maxH; null
     * when the path is not a readable picture (e.g. a web address).
     */
    private static Bitmap decode(String path, int maxW, int maxH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxW && options.outHeight / (sample * 2) >= maxH) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * An unreadable source gives an empty file rather than null.
     */
    private static File write(byte[] data) {
        try {
            File file = File.createTempFile("zip_", ".jpg");
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
            return file;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
