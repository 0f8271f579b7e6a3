/*
 * Keeps the login flag and the user's profile fields in the app's default SharedPreferences, under
 * fixed string keys. Setters write one key each and commit at once. Most getters first call
 * isLogin and return only when the flag is true; otherwise they show a toast and return null, or
 * -1 for the int getters. getUserPhone and getUserPwd read without that check. Call
 * setLogin(context, true) before the gated getters, or they will refuse even when values are
 * stored.
 */
package com.calberia.juxian.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

/**
 * 登陆工具类
 */
public class LoginUtils {
	/**
	 * Filled by the first call to any method and then reused. Every key lives in the one default
	 * preferences file, so these keys are visible app-wide and must not collide with other users
	 * of the default preferences.
	 */
	private static SharedPreferences prefs = null;

	/** 判断用户是否登陆 */
	public static boolean isLogin(Context context) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		// A missing key reads as false, so a fresh install or cleared app data counts as logged
		// out.
		return prefs.getBoolean("login_state", false);
	}

	/** 设置登录状态 */
	public static void setLogin(Context context, boolean state) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		Editor edit = prefs.edit();
		edit.putBoolean("login_state", state);
		// commit() writes to disk synchronously on the calling thread before returning. A
		// following isLogin in any thread therefore sees the new state.
		edit.commit();

	}

	/** 获取用户ID */
	public static String getUserId(Context context) {
		// Callers must handle two cases: null (together with a toast) when logged out, and "" when
		// logged in but no id has been saved.
		String userId = null;
		if (isLogin(context)) {
			// isLogin has just initialised prefs, so it is never null at this point.
			userId = prefs.getString("id", "");
		} else {
			ToastUtils.displayToast(context, "您尚未登录");
		}
		return userId;
	}

	/** 设置用户ID */
	public static void setUserId(Context context, String userId) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		Editor edit = prefs.edit();
		edit.putString("id", userId);
		edit.commit();
	}

	/** 获取用户名 */
	public static String getUsername(Context context) {
		String userName = null;
		if (isLogin(context)) {
			userName = prefs.getString("username", "");
		} else {
			ToastUtils.displayToast(context, "您尚未登录");
		}
		return userName;
	}

	/** 设置用户名 */
	public static void setUsername(Context context, String username) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		Editor edit = prefs.edit();
		edit.putString("username", username);
		edit.commit();
	}

	/** 获取登陆口令token */
	public static String getUserToken(Context context) {
		String token = null;
		if (isLogin(context)) {
			token = prefs.getString("token", "");
		} else {
			ToastUtils.displayToast(context, "您尚未登录");
		}
		return token;
	}

	/** 设置登陆口令 */
	public static void setUserToken(Context context, String token) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		Editor edit = prefs.edit();
		edit.putString("token", token);
		edit.commit();
	}

	/** 获取SessionId */
	public static String getUserSession(Context context) {
		String sessionId = null;
		if (isLogin(context)) {
			sessionId = prefs.getString("session_id", "");
		} else {
			ToastUtils.displayToast(context, "您尚未登录");
		}
		return sessionId;
	}

	/** 设置SessionId */
	public static void setUserSession(Context context, String sessionId) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		Editor edit = prefs.edit();
		edit.putString("session_id", sessionId);
		edit.commit();
	}

	/** 获取电话 */
	public static String getUserPhone(Context context) {
		// Unlike the gated getters, this reads regardless of login state and never toasts. A
		// missing phone number comes back as "".
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		String userPhone = prefs.getString("phone", "");
		return userPhone;
	}
	/**
	 * The four share setters write "sharetitle", "shareurl", "sharelogo" and "sharesummary"
	 * without any login check. The matching getters below return these values only while logged
	 * in.
	 */
	public static void setUserTitle(Context context, String h5title) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		Editor edit = prefs.edit();
		edit.putString("sharetitle", h5title);
		edit.commit();
	}
	public static void setUserUrl(Context context, String h5url) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		Editor edit = prefs.edit();
		edit.putString("shareurl", h5url);
		edit.commit();
	}
	public static void setUserLogo(Context context, String h5logo) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		Editor edit = prefs.edit();
		edit.putString("sharelogo", h5logo);
		edit.commit();
	}
	public static void setUserSummary(Context context, String h5summary) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		Editor edit = prefs.edit();
		edit.putString("sharesummary", h5summary);
		edit.commit();
	}
	public static String getUserurl(Context context) {
		String userurl = null;
		if (isLogin(context)) {
			userurl = prefs.getString("shareurl", "");
		} else {
			ToastUtils.displayToast(context, "您尚未登录");
		}
		return userurl;
	}
	public static String getUserLogo(Context context) {
		String userLogo = null;
		if (isLogin(context)) {
			userLogo = prefs.getString("sharelogo", "");
		} else {
			ToastUtils.displayToast(context, "您尚未登录");
		}
		return userLogo;
	}
	public static String getUserSummary(Context context) {
		String userSummary = null;
		if (isLogin(context)) {
			userSummary = prefs.getString("sharesummary", "");
		} else {
			ToastUtils.displayToast(context, "您尚未登录");
		}
		return userSummary;
	}
	public static String getUserTitle(Context context) {
		String userTitle = null;
		if (isLogin(context)) {
			userTitle = prefs.getString("sharetitle", "");
		} else {
			ToastUtils.displayToast(context, "您尚未登录");
		}
		return userTitle;
	}


	/** 设置电话 */
	public static void setUserPhone(Context context, String phone) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		Editor edit = prefs.edit();
		edit.putString("phone", phone);
		edit.commit();
	}
	/** 获取头像 */
	public static String getUserAvatar(Context context) {
		String userAvatar = null;
		if (isLogin(context)) {
			userAvatar = prefs.getString("avatar", "");
		} else {
			ToastUtils.displayToast(context, "您尚未登录");
		}
		return userAvatar;
	}

	/** 设置头像 */
	public static void setUserAvatar(Context context, String avatar) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		Editor edit = prefs.edit();
		edit.putString("avatar", avatar);
		edit.commit();
	}

	/** 获取密码: md5(md5(密码)), the form login sends; the plain password is not kept */
	public static String getUserPwd(Context context) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		// Like getUserPhone, this reads without the login check, so it returns the saved value
		// even after setLogin(false).
		String pwd = prefs.getString("password", "");
		return pwd;
	}
	/** 设置密码: callers pass md5(md5(密码)), or "" to clear it */
	public static void setUserPwd(Context context, String pwd) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		Editor edit = prefs.edit();
		edit.putString("password", pwd);
		edit.commit();
	}

	/** 获取邮箱地址 */
	public static String getUserEmail(Context context) {
		String userEmail = null;
		if (isLogin(context)) {
			userEmail = prefs.getString("email", "");
		} else {
			ToastUtils.displayToast(context, "您尚未登录");
		}
		return userEmail;
	}

	/** 设置邮箱地址 */
	public static void setUserEmail(Context context, String email) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		Editor edit = prefs.edit();
		edit.putString("email", email);
		edit.commit();
	}

	/** 获取就职公司 */
	public static String getUserCompany(Context context) {
		String company = null;
		if (isLogin(context)) {
			company = prefs.getString("company", "");
		} else {
			ToastUtils.displayToast(context, "您尚未登录");
		}
		return company;
	}
	public static int getUserCompanyid(Context context) {
		// There are three outcomes: -1 with a toast when logged out, 0 when logged in but
		// setUserCompanyId was never called, and otherwise the stored int. For example, a
		// logged-in user whose company id was saved as 12 gets 12.
		int id = -1;
		if (isLogin(context)) {
			id = prefs.getInt("companyid", 0);
		} else {
			ToastUtils.displayToast(context, "您尚未登录");
		}
		return id;
	}


	/** 设置就职公司 */
	public static void setUserCompany(Context context, String company) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		Editor edit = prefs.edit();
		edit.putString("company", company);
		edit.commit();
	}
	/**
	 * This writes the key "pass", which is separate from the "password" key used by setUserPwd and
	 * getUserPwd. No method in this class reads "pass" back.
	 */
	public static void setUserPass(Context context, String pass) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		Editor edit = prefs.edit();
		edit.putString("pass", pass);
		edit.commit();
	}

	//保存公司id
	public static void setUserCompanyId(Context context, int id) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		Editor edit = prefs.edit();
		edit.putInt("companyid", id);
		edit.commit();
	}
	public static void setcolumnId(Context context, int columnid) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		Editor edit = prefs.edit();
		edit.putInt("columnid", columnid);
		edit.commit();

	}
	/**
	 * This stores "actId"; no getter in this class reads it.
	 */
	public static void setActId(Context context, int actId) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		Editor edit = prefs.edit();
		edit.putInt("actId", actId);
		edit.commit();

	}
	//栏目ID
	public static int getcolumnId(Context context) {
		// When logged out, this returns -1 and shows a choose-a-column toast instead of the login
		// one. When logged in with nothing saved, it returns 1, the default passed to getInt.
		int columnId = -1;

		if (isLogin(context)) {
			columnId = prefs.getInt("columnid",1);
		} else {
			ToastUtils.displayToast(context, "请选择栏目");
		}
		return columnId;
	}
	public static int getProgress(Context context) {
		// Here the logged-out fallback and the missing-key default are both 1. So a return of 1
		// alone cannot tell a logged-out user from a logged-in user whose progress was never set.
		int progress = 1;
		if (isLogin(context)) {
			progress = prefs.getInt("progress", 1);
		} else {
			ToastUtils.displayToast(context, "您尚未登录");
		}
		return progress;
	}
	public static void setProgress(Context context, int progress) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		Editor edit = prefs.edit();
		edit.putInt("progress", progress);
		edit.commit();
	}

}
