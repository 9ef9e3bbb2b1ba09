/*
 * Builds the target path from the last segment of the address, enqueues the request on
 * OkHttpUtils's shared client, and streams the reply into a ".tmp" file beside the target before
 * renaming it. Every outcome, success or failure, goes through notifyDone, where a null file means
 * failure. The activity is held until the call completes and is used only to reach the UI thread.
 */
package com.nz.baseutils;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file in the background into a folder, under the last segment of its address.
 */
public class DownloadUtil {
    /**
     * Lazily created; the instance keeps no per-download state, so concurrent downloads share it
     * freely.
     */
    private static DownloadUtil instance;

    /**
     * Called on the UI thread.
     */
    public interface OnDownloadListener {
        void onDownloadSuccess(File file);
        void onDownloadFailed();
    }

    public static synchronized DownloadUtil getInstance() {
        if (instance == null) {
            instance = new DownloadUtil();
        }
        return instance;
    }

    /**
     * The file is written under a temporary name and renamed when complete, so a partial file
     * never carries the final name. listener may be null.
     */
    public void download(final Activity activity, String url, String dirPath, final OnDownloadListener listener) {
        final File dir = new File(dirPath);
        final File target = new File(dir, SystemUtil.getPathFileName(url));
        Request request = new Request.Builder().url(url).build();
        // enqueue returns at once. The shared client's interceptor applies server.url, and both
        // callbacks run on an OkHttp thread.
        OkHttpUtils.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("download", e.getMessage());
                // Reached before any body arrives (connection error, timeout), so no temporary
                // file exists yet.
                notifyDone(activity, listener, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The temporary file sits in the same folder as the target, so the final step is a
                // rename inside one directory.
                File temp = new File(dir, target.getName() + ".tmp");
                try {
                    // A non-2xx status is turned into an IOException so it takes the same cleanup
                    // and failure path as a write error.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The result is ignored because mkdirs returns false for an existing folder; a
                    // real failure surfaces when the FileOutputStream opens.
                    dir.mkdirs();
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(temp);
                    try {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                    } finally {
                        // Closed before the rename or the delete below, so the file is complete
                        // and released first.
                        out.close();
                    }
                    // renameTo reports failure by returning false, not by throwing, so it is
                    // converted here.
                    if (!temp.renameTo(target)) {
                        throw new IOException("rename failed: " + target);
                    }
                    notifyDone(activity, listener, target);
                } catch (IOException e) {
                    LogUtil.e("download", e.getMessage());
                    // Removes a partial file; a no-op when nothing was created.
                    temp.delete();
                    notifyDone(activity, listener, null);
                } finally {
                    // Runs on every path, releasing the connection.
                    response.close();
                }
            }
        });
    }

    private void notifyDone(Activity activity, final OnDownloadListener listener, final File file) {
        if (listener == null) {
            return;
        }
        // The result is delivered on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (file != null) {
                    listener.onDownloadSuccess(file);
                } else {
                    listener.onDownloadFailed();
                }
            }
        });
    }
}
