package com.nz.baseutils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Image loads through Picasso over OkHttpUtils's client. A null or empty address cancels the
 * view's previous load and shows the placeholder.
 */
public class PicassUtil {
    private static final int PLACEHOLDER_COLOR = 0xFFEEEEEE;
    private static Picasso picasso;
    private static Context picassoContext;

    /**
     * Built once per application context.
     */
    private static synchronized Picasso with(Context context) {
        Context app = context.getApplicationContext();
        if (picasso == null || picassoContext != app) {
            // The old one belongs to an application that is gone (a new one per test run), so it
            // is dropped, not shut down: shutting down unregisters its receiver from the new one.
            picasso = new Picasso.Builder(app)
                    .downloader(new OkHttp3Downloader(OkHttpUtils.getInstance().getClient()))
                    .build();
            picassoContext = app;
        }
        return picasso;
    }

    private static RequestCreator placeholder(RequestCreator creator) {
        return creator.placeholder(new ColorDrawable(PLACEHOLDER_COLOR));
    }

    public static void loadImg(Context context, String url, ImageView imageView) {
        placeholder(with(context).load(TextUtils.isEmpty(url) ? null : url)).into(imageView);
    }

    /**
     * Without the fade, so that the view can be drawn as it is once the callback says it loaded.
     */
    public static void loadImg(Context context, String url, ImageView imageView, Callback callback) {
        placeholder(with(context).load(TextUtils.isEmpty(url) ? null : url)).noFade().into(imageView, callback);
    }

    public static void loadImg(Context context, int drawableRes, ImageView imageView) {
        with(context).load(drawableRes).into(imageView);
    }

    /**
     * widthRes and heightRes are dimension resources; the image is cropped to fill them.
     */
    public static void loadImg(Context context, String url, ImageView imageView, int widthRes, int heightRes) {
        placeholder(with(context).load(TextUtils.isEmpty(url) ? null : url))
                .resizeDimen(widthRes, heightRes).centerCrop().into(imageView);
    }

    /**
     * Local files skip the memory cache, since a temp file name can be reused with new content.
     */
    public static void loadImg(Context context, File file, ImageView imageView, int widthRes, int heightRes) {
        placeholder(with(context).load(file)).memoryPolicy(MemoryPolicy.NO_CACHE)
                .resizeDimen(widthRes, heightRes).centerCrop().into(imageView);
    }
}
