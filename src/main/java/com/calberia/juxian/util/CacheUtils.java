/*
 * Saves and reads string values, such as cached JSON, in the private shared-preferences file named
 * cache.
 */
package com.calberia.juxian.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 接口返回数据的缓存, 以接口地址为 key
 */
public class CacheUtils {
    private static final String PREF_NAME = "cache";

    public static void setCache(String key, String json, Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // apply updates memory at once and writes the file in the background, so a following
        // getCache already sees the value.
        sp.edit().putString(key, json).apply();
    }

    /**
     * 没有缓存时返回 ""
     */
    public static String getCache(String key, Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }
}
