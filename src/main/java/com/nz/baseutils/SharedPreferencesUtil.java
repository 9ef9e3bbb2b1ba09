/*
 * Wraps one private preferences file. Each getInstance call builds a new wrapper, but all of them
 * open the same file through the application context, so they see the same data. Writes use apply,
 * which updates memory at once and saves to disk in the background. Objects are JSON strings
 * written through putString, so putObject(null) stores "" and getObject then returns null.
 */
package com.nz.baseutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

/**
 * One preferences file for the whole app; objects are stored as fastjson JSON strings.
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "baseutils_config";
    private SharedPreferences sp;

    private SharedPreferencesUtil(Context context) {
        // Holds the application context's preferences rather than the caller's context.
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtil getInstance(Context context) {
        return new SharedPreferencesUtil(context);
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    /**
     * "" when unset.
     */
    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /**
     * null when the entry is missing or "".
     */
    public <T> T getObject(String key, Class<T> clazz) {
        String json = sp.getString(key, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JSON.parseObject(json, clazz);
    }

    public void putObject(String key, Object value) {
        // A null value is stored as "", which getObject reads back as null.
        putString(key, value == null ? "" : JSON.toJSONString(value));
    }
}
