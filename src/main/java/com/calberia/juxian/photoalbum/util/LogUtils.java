package com.calberia.juxian.photoalbum.util;

/**
 * 相册模块的日志输出类
 */
public class LogUtils {
	private static final String TAG = "photoalbum";
	private static final boolean LOGGER = true;

	public static void d(String msg) {
		if (LOGGER) {
			android.util.Log.d(LogUtils.TAG, msg);
		}
	}

	public static void i(String TAG, String msg) {
		if (LOGGER) {
			android.util.Log.i(LogUtils.TAG, TAG + "-->" + msg);
		}
	}
}
