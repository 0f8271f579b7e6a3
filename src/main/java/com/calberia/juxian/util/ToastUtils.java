/*
 * Static helpers that show a toast from a string or a resource id, either centred or at the
 * default position. The instance field and constructors play no part in them.
 */
package com.calberia.juxian.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class ToastUtils {

	private Context mContext;

	public ToastUtils() {

	}

	public ToastUtils(Context pContext) {
		this.mContext = pContext;
	}

	/**
	 * 默认居中
	 *
	 * @param pContext
	 * @param pContent
	 */
	public static void displayCenterToast(Context pContext, String pContent) {
		// Short duration, centred with zero x and y offsets.
		Toast toast = Toast.makeText(pContext, pContent, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 展示Toast
	 *
	 * @param mContext
	 * @param resId
	 */
	public static void displayToast(Context mContext, int resId) {
		// The id is resolved first, so an unknown id throws Resources.NotFoundException before any
		// toast is made.
		String time = mContext.getString(resId);
		Toast toast = Toast.makeText(mContext, time, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 展示Toast
	 *
	 * @param mContext
	 * @param content
	 */
	public static void displayToast(Context mContext, String content) {
		// This String overload uses LENGTH_LONG, while the resource-id overload uses LENGTH_SHORT.
		Toast toast = Toast.makeText(mContext, content, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * 居中显示toast
	 *
	 * @param mContext
	 * @param resId
	 */
	public static void displayCenterToast(Context mContext, int resId) {
		String time = mContext.getString(resId);
		Toast toast = Toast.makeText(mContext, time, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
