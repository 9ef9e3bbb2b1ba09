package com.nz.baseutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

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
     * when the path is not a readable picture. A web address is fetched first.
     */
    private static Bitmap decode(String path, int maxW, int maxH) {
        byte[] data = path.startsWith("http://") || path.startsWith("https://") ? fetch(path) : null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, data, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxW && options.outHeight / (sample * 2) >= maxH) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decode(path, data, options);
    }

    private static Bitmap decode(String path, byte[] data, BitmapFactory.Options options) {
        return data == null ? BitmapFactory.decodeFile(path, options) : BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Through OkHttpUtils's client, so the address follows server.url; blocking, so callers run
     * off the UI thread. Null when the fetch fails.
     */
    private static byte[] fetch(String url) {
        try {
            Response response = OkHttpUtils.getInstance().getClient().newCall(new Request.Builder().url(url).build()).execute();
            try {
                return response.isSuccessful() ? response.body().bytes() : null;
            } finally {
                response.close();
            }
        } catch (IOException e) {
            return null;
        }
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
