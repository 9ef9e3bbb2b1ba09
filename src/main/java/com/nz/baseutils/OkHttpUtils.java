package com.nz.baseutils;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends every request of the app asynchronously; callbacks run on the OkHttp thread.
 * Replies are the envelope {"errorCode":0,"errorMsg":"","data":...}.
 */
public class OkHttpUtils {
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");
    private static final MediaType TEXT_TYPE = MediaType.parse("text/plain; charset=utf-8");
    private static OkHttpUtils instance;
    private OkHttpClient client;

    private OkHttpUtils() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new ServerUrlInterceptor())
                .build();
    }

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    /**
     * Shared by PicassUtil and DownloadUtil so that they follow the server.url setting too.
     */
    public OkHttpClient getClient() {
        return client;
    }

    public void getAsync(String url, Map<String, String> params, Callback callback, Map<String, String> headers) {
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        enqueue(new Request.Builder().url(builder.build()), headers, callback);
    }

    public void getAsync(String url, Callback callback, Map<String, String> headers) {
        getAsync(url, null, callback, headers);
    }

    public void postAsyncForFormParms(String url, Map<String, String> params, Callback callback, Map<String, String> headers) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        enqueue(new Request.Builder().url(url).post(builder.build()), headers, callback);
    }

    public void postAsyncForFormParms(String url, Map<String, String> params, Callback callback) {
        postAsyncForFormParms(url, params, callback, null);
    }

    public void postAsyncFoString(String url, String body, Callback callback) {
        enqueue(new Request.Builder().url(url).post(RequestBody.create(TEXT_TYPE, body)), null, callback);
    }

    /**
     * One file part named fileKey.
     */
    public void upFile(String url, String fileKey, String fileName, File file, Callback callback, Map<String, String> headers) {
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(fileKey, fileName, RequestBody.create(FILE_TYPE, file))
                .build();
        enqueue(new Request.Builder().url(url).post(body), headers, callback);
    }

    /**
     * Each value that is the absolute path of an existing file (the images1..N keys) becomes a
     * file part; every other value a text part.
     */
    public void upFile(String url, Map<String, String> params, Callback callback, Map<String, String> headers) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue();
            if (value == null) {
                continue;
            }
            File file = new File(value);
            if (value.startsWith("/") && file.isFile()) {
                builder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(FILE_TYPE, file));
            } else {
                builder.addFormDataPart(entry.getKey(), value);
            }
        }
        enqueue(new Request.Builder().url(url).post(builder.build()), headers, callback);
    }

    private void enqueue(Request.Builder builder, Map<String, String> headers, Callback callback) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getValue() != null) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        client.newCall(builder.build()).enqueue(callback);
    }

    /**
     * True only for errorCode 0; a body without errorCode is not ok.
     */
    public boolean checkResponsIsOk(String body) {
        Integer code = JSON.parseObject(body).getInteger("errorCode");
        return code != null && code == 0;
    }

    /**
     * The data payload as text: JSON for objects and arrays, the plain text for a string, null
     * for null.
     */
    public String getReuslt(String body) {
        return JSON.parseObject(body).getString("data");
    }

    public int getErrorCode(String body) {
        return JSON.parseObject(body).getIntValue("errorCode");
    }

    public String getErrorMsg(String body) {
        return JSON.parseObject(body).getString("errorMsg");
    }

    public void onMsgShow(Activity activity, String msg) {
        onMsgShow(activity, msg, null);
    }

    /**
     * Callable from any thread: closes the dialog and toasts msg on the UI thread.
     */
    public void onMsgShow(final Activity activity, final String msg, Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(msg)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * When the system property server.url is set, points the address at its scheme, host and
     * port, keeping path and query; otherwise (or for what is no web address) it stays.
     */
    public static String serverUrl(String address) {
        String serverUrl = System.getProperty("server.url");
        HttpUrl server = TextUtils.isEmpty(serverUrl) ? null : HttpUrl.parse(serverUrl);
        HttpUrl url = address == null ? null : HttpUrl.parse(address);
        if (server == null || url == null) {
            return address;
        }
        return url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build().toString();
    }

    /**
     * Sends every request where serverUrl points it.
     */
    private static class ServerUrlInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            return chain.proceed(request.newBuilder().url(serverUrl(request.url().toString())).build());
        }
    }
}
