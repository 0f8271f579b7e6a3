/*
 * Stores and reads int values in the private preferences file named act.
 */
package com.calberia.juxian.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 活动相关的存储(活动 id、清晰度、机位数)
 */
public class PreActUtil {
    private static final String PREF_NAME = "act";

    public static int getInt(Context ctx, String key, int defValue) {
        SharedPreferences sp = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getInt(key, defValue);
    }

    public static void setInt(Context ctx, String key, int value) {
        SharedPreferences sp = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // apply updates memory at once and writes to disk in the background, so the next getInt
        // already returns the value.
        sp.edit().putInt(key, value).apply();
    }
}
