/*
 * Stores and reads boolean settings in the private preferences file named config.
 */
package com.calberia.juxian.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置开关(定位、省流量)的存储
 */
public class PrefUtils {
    private static final String PREF_NAME = "config";

    public static boolean getBoolean(Context ctx, String key, boolean defValue) {
        SharedPreferences sp = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    public static void setBoolean(Context ctx, String key, boolean value) {
        SharedPreferences sp = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // apply changes memory at once, so a following getBoolean sees the new value before the
        // disk write ends.
        sp.edit().putBoolean(key, value).apply();
    }
}
