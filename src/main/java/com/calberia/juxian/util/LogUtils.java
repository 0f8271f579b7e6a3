/*
 * Wraps android.util.Log so every message goes out under the single tag "LogUtils", with the
 * caller's tag folded into the text as "tag-->msg". The constant LOGGER switches all output on or
 * off.
 */
package com.calberia.juxian.util;

/**
 * 日志输出类
 */
public class LogUtils {
	private static final String TAG = "LogUtils";
	/**
	 * This is a compile-time constant, so setting it to false lets the compiler drop every Log
	 * call here. The callers' string arguments are still built before each call.
	 */
	private static final boolean LOGGER = true;

	public static void v(String TAG, String msg) {
		if (LOGGER) {
			android.util.Log.v(LogUtils.TAG, TAG + "-->" + msg);
		}
	}

	public static void d(String TAG, String msg) {
		if (LOGGER) {
			android.util.Log.d(LogUtils.TAG, TAG + "-->" + msg);
		}
	}

	public static void i(String TAG, String msg) {
		if (LOGGER) {
			android.util.Log.i(LogUtils.TAG, TAG + "-->" + msg);
		}
	}

	public static void w(String TAG, String msg) {
		if (LOGGER) {
			android.util.Log.w(LogUtils.TAG, TAG + "-->" + msg);
		}
	}

	public static void e(String TAG, String msg) {
		if (LOGGER) {
			android.util.Log.e(LogUtils.TAG, TAG + "-->" + msg);
		}
	}

	public static void e(String TAG, String msg, Throwable tr) {
		if (LOGGER) {
			android.util.Log.e(LogUtils.TAG, TAG + "-->" + msg, tr);
		}
	}

	/**
	 * Logs msg as is, without any caller tag prefix.
	 */
	public static void e(String msg) {
		if (LOGGER) {
			android.util.Log.e(LogUtils.TAG, msg);
		}
	}

}
