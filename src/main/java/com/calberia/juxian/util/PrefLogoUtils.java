/*
 * Keeps the watermark settings as boolean, int and string values in the private preferences file
 * named logo, reached through getPrefs.
 */
package com.calberia.juxian.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 水印 logo 的存储(是否打开、图片路径、位置)
 */
public class PrefLogoUtils {
    private static final String PREF_NAME = "logo";

    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns defValue when the key is absent; a key saved under another type throws
     * ClassCastException.
     */
    public static boolean getBoolean(Context ctx, String key, boolean defValue) {
        return getPrefs(ctx).getBoolean(key, defValue);
    }

    public static void setBoolean(Context ctx, String key, boolean value) {
        getPrefs(ctx).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context ctx, String key, int defValue) {
        return getPrefs(ctx).getInt(key, defValue);
    }

    public static void setInt(Context ctx, String key, int value) {
        getPrefs(ctx).edit().putInt(key, value).apply();
    }

    public static String getString(Context ctx, String key, String defValue) {
        return getPrefs(ctx).getString(key, defValue);
    }

    public static void setString(Context ctx, String key, String value) {
        getPrefs(ctx).edit().putString(key, value).apply();
    }

    public static void clear(Context ctx) {
        // Clears every key in the logo file only, leaving other preference files as they are;
        // apply commits in the background.
        getPrefs(ctx).edit().clear().apply();
    }
}
