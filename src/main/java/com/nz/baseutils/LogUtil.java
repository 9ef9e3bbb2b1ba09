package com.nz.baseutils;

import android.util.Log;

public class LogUtil {

    /**
     * A null message is logged as "null", since Log.e rejects null.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg == null ? "null" : msg);
    }
}
